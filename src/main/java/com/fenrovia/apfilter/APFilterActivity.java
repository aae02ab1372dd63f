/*
 * Scans for Wi-Fi access points, shows them grouped in an expandable list, and turns the user's
 * checkbox choices into an XML filter file or loads one back. The activity holds the state that
 * the helper classes read and write: the scan model, the scanning and filter-on flags, and the
 * current FilterConfig. ScanToggleListener registers ScanReceiver, and each broadcast updates
 * scanModel and calls refreshList. The adapter and the check listeners then mark groups as
 * selected or single access points as active. saveFilter turns those marks into inclusive rules
 * and an XML list. setFilterChecked uses optionsMenu, so onCreateOptionsMenu must have inflated
 * the menu before any path reaches it.
 */
package com.fenrovia.apfilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lamerman.FileDialog;
import com.fenrovia.engine.ThreadUtils;
import com.fenrovia.indoorgps.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APFilterActivity extends Activity 
{
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle _savedInstanceState) 
	{
		super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_apfilter);
        
        this.listView = (ExpandableListView)findViewById(R.id.mExpandableListView);
       
        this.scanToggle = (ToggleButton)findViewById(R.id.scanToggleButton); 
        // The toggle's listener registers or unregisters scanReceiver and sets the scanning flag.
        this.scanToggle.setOnClickListener(new ScanToggleListener(this));
        
        this.wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
        // The receiver is only built here; it receives nothing until the scan toggle registers it.
        this.scanReceiver = new ScanReceiver(this);	
        
		// The field starts as null on every new instance, so the vendor list is read from the raw
		// resource each time the activity is created. If reading fails, the trace is printed and
		// the scan model gets no resolver.
		if (this.vendorTable == null)
		{
			try
			{
				this.vendorTable = new OuiVendorTable(getResources().openRawResource(R.raw.vendor));
				this.scanModel.macResolver = this.vendorTable;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}		
        
	}

	/** hook up options menu for the main activity*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The menu is inflated only when there are no extras or the "installationclient" extra
		// equals "keyvalid". Otherwise optionsMenu stays null.
		Bundle b = this.getIntent().getExtras();
	    if(b == null || (b.getString("installationclient").equals("keyvalid")))
	    {
	    	// Inflate the menu; this adds items to the action bar if it is present.
	    	getMenuInflater().inflate(R.menu.activity_apfilter, menu);
	    	this.optionsMenu = menu;
	    }
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem _item) 
	{
		if (_item.getItemId() == R.id.menu_cleara)
		{
            // Clearing empties the model and installs an adapter over two empty lists, so the list
            // shows nothing until the next refresh.
            this.scanModel.groups.clear();
            this.scanModel.accessPoints.clear();
            List gMap = new ArrayList();       
            List cList = new ArrayList();
        	ApListAdapter adapter = new ApListAdapter(this, this, cList, gMap);
        	this.listView.setAdapter(adapter);
		}
		else if (_item.getItemId() == R.id.menu_savewififilter)
		{
			// The menu item id doubles as the request code, which is how onActivityResult tells
			// the three file dialogs apart.
			Intent intent = new Intent(getBaseContext(), FileDialog.class);
            
            intent.putExtra("START_PATH", "/sdcard");
            
            //can user select directories or not
            intent.putExtra("CAN_SELECT_DIR", false);
            
            //file filter
            intent.putExtra("FORMAT_FILTER", new String[] { "xml" });
            startActivityForResult(intent, R.id.menu_savewififilter);
		}
		else if (_item.getItemId() == R.id.menu_initialproject)
		{
			// Project setup lets the user pick a directory and sets no format filter.
			Intent intent = new Intent(getBaseContext(), FileDialog.class);
            
            intent.putExtra("START_PATH", "/sdcard");
            
            //can user select directories or not
            intent.putExtra("CAN_SELECT_DIR", true);
            startActivityForResult(intent, R.id.menu_initialproject);
		}
		else if (_item.getItemId() == R.id.menu_wififilter)
		{
			if (this.wifiFilterOn)
			{
				this.setFilterChecked(false);
			}
			else
			{
				this.setFilterChecked(true);
			}
		}
		else if (_item.getItemId() == R.id.menu_selectall)
		{
			// A selected group stands for all its members, so each member's own active flag is
			// cleared. Redrawing the views updates every checkbox.
			for (ApGroup group : this.scanModel.groups)
			{
				group.selected = true;
				for (AccessPoint ap : group.members)
				{
					ap.active = false;
				}
			}
			this.listView.invalidateViews();
		}
		else if (_item.getItemId() == R.id.menu_unselect)
		{
			// Unselecting clears both the group flags and the per-AP flags, which leaves nothing
			// marked.
			for (ApGroup group : this.scanModel.groups)
			{
				group.selected = false;
				for (AccessPoint ap : group.members)
				{
					ap.active = false;
				}
			}
			this.listView.invalidateViews();
		}
		else if (_item.getItemId() == R.id.menu_loadwififilter)
		{
			Intent intent = new Intent(getBaseContext(), FileDialog.class);
            
            intent.putExtra("START_PATH", "/sdcard");
            
            //can user select directories or not
            intent.putExtra("CAN_SELECT_DIR", false);
            
            //file filter
            intent.putExtra("FORMAT_FILTER", new String[] { "xml" });
            startActivityForResult(intent, R.id.menu_loadwififilter);
		}
		return true;
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);	
		// The orientation is locked, so the list and the scan state are not rebuilt by a rotation
		// during a scan.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// onPause resets scanning to false, so after a pause the toggle comes back unchecked.
		this.scanToggle.setChecked(this.scanning);		
	}
	


	@Override
	protected void onPause() 
	{
		super.onPause();
		// The receiver is unregistered only if it was registered, and scanning stops here. The
		// user must turn the toggle on again to restart it.
		if (this.scanning)
		{
			this.unregisterReceiver(this.scanReceiver);
			this.scanning = false;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);

	    if(requestCode == R.id.menu_savewififilter) // a savewififilter command selected
	    {
	    	if(resultCode == Activity.RESULT_OK)
	        {        	
	            String filePath = data.getStringExtra("RESULT_PATH");          
	            
	        	// The filter takes its name from the folder that holds the chosen file. For
	        	// example, "/sdcard/lab/aps.xml" gives "lab".
	        	String filterName = (new File(new File(filePath).getParent())).getName();
	        
	        	// Only the text after the last dot is checked. "/sdcard/lab/aps" splits into a
	        	// single piece that is not "xml", so it becomes "/sdcard/lab/aps.xml".
	        	String[] splits = filePath.split("\\.");
	        	if (!splits[splits.length - 1].equalsIgnoreCase("xml"))
	        	{
	        		filePath += ".xml";
	        	}
	        	this.saveFilter(filterName, filePath);
	        }  
	    }
	    else if(requestCode == R.id.menu_initialproject)
	    {
	    	if(resultCode == Activity.RESULT_OK)
	        {        
	            String projPath = data.getStringExtra("RESULT_PATH");          
	            // The project name is the chosen directory's own name, and it is used both as the
	            // filter name and in the index file.
	            String projName = new File(projPath).getName();
	            
	            File folder = new File(projPath);
	            
	            // A fresh config drops every earlier rule, so the project's list holds only the
	            // current selection.
	            this.filterConfig = new FilterConfig();
	            
	            if (!folder.isDirectory())
	            {
	            	// mkdir creates only the last folder of the path; its parent must already
	            	// exist.
	            	folder.mkdir();
	            }	           
	            String filePath = projPath + "/aplist.xml";
	            String mapPath = projPath + "/index.xml";
	            // The AP list is written first and the index file then refers to it by the
	            // relative name "aplist.xml".
	            this.saveFilter(projName, filePath);
	            
	            
	            
	            try
				{
        			// The stream below opens in append mode, so the old index is deleted first to
        			// keep only the new content.
        			if ((new File(mapPath)).exists())
        			{
        				(new File(mapPath)).delete();
        			}
        			String mapXml = ApListXml.toMapXml(projName, "aplist.xml");
        	        File mapFile = new File(mapPath);
					FileOutputStream mapStream;
				
					mapStream = new FileOutputStream(mapFile,true);
					mapStream.write(mapXml.toString().getBytes());
					mapStream.close();
				}
        		catch (Exception e) 
        		{
					e.printStackTrace();
				}
	            
	        }
	    }
	    else if (requestCode == R.id.menu_loadwififilter) // a loadwififilter command selected
	    {
	    	if(resultCode == Activity.RESULT_OK)
	        {        
	            String file_path = data.getStringExtra("RESULT_PATH");          
	            
	            File mapFile = new File(file_path);
	            // An unreadable file is skipped without any message.
	            if (mapFile.canRead())
	            {
	            	try
	            	{
	            		FileInputStream stream = new FileInputStream(file_path);
	            		InputStreamReader reader = new InputStreamReader(stream);
	            		// The old rules are replaced before parsing. If parsing throws, the config
	            		// holds whatever was read so far, and the filter flag is left unchanged.
	            		this.filterConfig = new FilterConfig();
	            		ApListXml parser = new ApListXml(this.filterConfig);
	            		try {
	            			parser.readApList(reader);
	            		} finally {
	            			reader.close();
	            		}
	            		// The filter is switched on only after readApList returns without an
	            		// exception.
	            		this.setFilterChecked(true);
	            	}
	            	catch (Exception e)
	            	{
	            		this.showToast("Read file failed!", Toast.LENGTH_SHORT);
	            		e.printStackTrace();
	            	}
	            }
	        } 
	    }
	    
		
	}
	
	/**
	 * Keeps the wifiFilterOn flag and the menu item's check mark in step. optionsMenu must be
	 * non-null.
	 */
	void setFilterChecked(boolean _checked)
	{
		if (_checked)
		{		
			this.wifiFilterOn = true;
			this.optionsMenu.findItem(R.id.menu_wififilter).setChecked(true);
		}
		else
		{	
			this.wifiFilterOn = false;
			this.optionsMenu.findItem(R.id.menu_wififilter).setChecked(false);	
		}
	}
	
	/**
	 * Each access point kept by the selection becomes an inclusive (mode 1) rule with its MAC and
	 * SSID in the current config. The same points also go into a sorted, duplicate-free list that
	 * is written as XML. Rules are added to the existing filterConfig, so rules from earlier saves
	 * stay unless the project path reset it first.
	 */
	private void saveFilter(String filterName, String filePath)
	{	
		List apList = new ArrayList();
		for(ApGroup group : this.scanModel.groups)
		{					
			boolean selected = false;
			if (group.selected)
			{
				selected = true;
			}				
			
			for (AccessPoint ap : group.members)
			{	
				// an AP is kept when its group or the AP itself is selected and its signal is strong enough
				if ((selected || ap.active) && ap.maxLevel > this.minRssi)
				{
					long mac = com.fenrovia.engine.AccessPoint.macToLong(ap.bssid);							
					com.fenrovia.engine.AccessPoint newAp = new com.fenrovia.engine.AccessPoint(mac, ap.ssid);
					// The rule is added even when the same AP already sits in apList, so
					// duplicates can appear among the rules but not in the file.
					this.filterConfig.addRule(mac, ap.ssid, null, 1);
					// binarySearch needs apList to stay sorted, which the insertion below keeps. A
					// result of -3 means the AP is missing and belongs at index 2.
					int pos = Collections.binarySearch(apList, newAp);							
					if (pos < 0)
					{
						pos = -pos - 1;
						apList.add(pos, newAp);
					}	
				}												
			}
		}				
		
		boolean isSaved = false;
		try
		{
			// The file is deleted first because the stream below appends.
			if ((new File(filePath)).exists())
			{
				(new File(filePath)).delete();
			}
			String xmlText = ApListXml.toApListXml(apList, filterName);
	        File xmlFile = new File(filePath);
			FileOutputStream fileStream = null;
		
			fileStream = new FileOutputStream(xmlFile,true);
			fileStream.write(xmlText.toString().getBytes());
			fileStream.close();
			isSaved = true;				
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
        // On success the filter is switched on and named after the file's folder. On failure the
        // config is replaced with an empty one, which drops the rules just added.
        if (isSaved)
        {
	        this.setFilterChecked(true);
			this.filterConfig.filterName = filterName;
			this.showToast("Save file success, filter is on!", Toast.LENGTH_SHORT);
        }
		else
		{
			this.filterConfig = new FilterConfig();
			this.showToast("Save file failed", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * A Toast must be shown on the UI thread, so a call from another thread is posted through
	 * ToastRunnable.
	 */
	public void showToast(String _message, int duration)
	{
		if (ThreadUtils.isMainThread())
		{
			Toast.makeText(this, _message, duration).show();
		}
		else
		{
			this.runOnUiThread(new ToastRunnable(this, _message, duration));
		}
	}
	
	
	/**
	 * Builds one map per group with the keys "group" and "groupsubtitle", plus one list of child
	 * maps per group in the same order as scanModel.groups. The adapter relies on that alignment.
	 * A group with a single AP shows that AP's BSSID, level, last-seen time and vendor in its
	 * subtitle and gets an empty child list. A group of three gets "3 APs found" and three child
	 * rows.
	 */
	public void refreshList()
	{   	
    	boolean child;
		Map map1; 
        List gMap = new ArrayList();       
        List cList = new ArrayList();
		for (ApGroup g : this.scanModel.groups)
		{
			map1 = new HashMap();
			map1.put("group", g.ssid);
			String subtile = new String();
			child = false;
			if (g.members.size() == 1)
			{
				subtile = g.members.get(0).bssid + " " + Integer.toString(g.maxLevel) + " dBm ";
				subtile += g.members.get(0).lastSeen;
				child = true;
				if ((g.members.get(0).vendor != null) && (g.members.get(0).vendor.length() > 0))
				{
					subtile += "\r\n" + g.members.get(0).vendor;
				}
			}
			else 
			{
				subtile = Integer.toString(g.members.size()) + " APs found";
			}
			map1.put("groupsubtitle", subtile);
			
			gMap.add(map1);
			List cTempList = new ArrayList();
			if (!child)
			{
				for (AccessPoint ap : g.members)
				{
					Map map2 = new HashMap();
					map2.put("child", ap.bssid);
					subtile = new String();
					
					if ((ap.vendor != null) && (ap.vendor.length() > 0))
					{
						subtile += ap.vendor + "\r\n";
					}
						
					subtile += Integer.toString(ap.maxLevel) + " dBm ";
					subtile += ap.lastSeen;
					map2.put("childsubtitle", subtile);						
					cTempList.add(map2);					
				}
			}
			cList.add(cTempList);
		}
		
		ApListAdapter adapter = new ApListAdapter(this, this, gMap, cList);
		this.listView.setAdapter(adapter);
	}
	
	/**
	 * This is true only while scanReceiver is registered; the toggle listener sets it and onPause
	 * clears it.
	 */
	private ExpandableListView listView;
	ToggleButton scanToggle;
	WifiManager wifiManager;	
	ScanReceiver scanReceiver;

	ApScanList scanModel = new ApScanList();
	boolean scanning = false;
	boolean wifiFilterOn = false;
	OuiVendorTable vendorTable = null;
	FilterConfig filterConfig = new FilterConfig();
	private Menu optionsMenu;
	/**
	 * This is the signal threshold in dBm that saveFilter uses; an AP's maxLevel must be above it.
	 */
	int minRssi = -85;
}
