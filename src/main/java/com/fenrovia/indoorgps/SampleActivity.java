package com.fenrovia.indoorgps;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.fenrovia.engine.Region;
import com.fenrovia.engine.LocationEngine;
import com.fenrovia.engine.SailsMapView;
import com.fenrovia.engine.label.IconMarker;

/**
 * Map screen. The engine and map view are static, so each onCreate replaces the single shared
 * pair; the listener classes receive this activity to reach its views.
 */
public class SampleActivity extends Activity {
	static LocationEngine sailsEngine;
	static SailsMapView mapView;
	ImageView zoomInView, zoomOutView, lockCenterView;
	Button stopRouteButton, pinMarkerButton;
	TextView distanceView, currentFloorDistanceView, msgView;
	SlidingMenu slidingMenu;
	ActionBar actionBar;
	ExpandableListView expandableListView;
	FloorExpandableAdapter groupData;
	Vibrator vibrator;
	//show current floor on screen
	Spinner floorSpinner;
	ArrayAdapter floorAdapter;

	byte zoomLevel = 0;
	Toast toast = null;
	/*
	 * This function initialize the SAILS map
	 * Bind the LocationEngine instance with SAILSMapView instance
	 * Engine is used to calculate locating result
	 * Map is used to display location on the map and do other things
	 */
	void initMap(){
		/**
		 *  Association is very simple using following statement
		 */		
		mapView.setSAILSEngine(sailsEngine);

		/**
		 * Set Locator Marker
		 * Locator marker is used to draw a location icon on the map indicating user location
		 */
		mapView.setLocatorMarker(R.drawable.circle2, R.drawable.arrow2, null, 35);
		/**
		 * currently we choose circle and arrow to display the location and angle
		 */
		mapView.setLocatorMarkerVisible(true);

		//load the first floor
		mapView.loadFloorMap((String) sailsEngine.getFloorNameList().get(0));

		actionBar.setTitle("Map POIs");

		// Runs after the first floor is loaded, so the fit applies to that floor's map.
		mapView.autoFitMap();

		// Each listener gets this activity so it can update the views held here.
		mapView.setOnRegionClickListener(new RouteResultListener(this));

		mapView.getPinMarkerManager().setOnPinMarkerClickListener(new PositionToastListener(this));

		//start routing on map long click and select starting point
		mapView.setOnRegionLongClickListener(new StartPointListener(this));

		//this listener will be called every time the current floor is switched
		mapView.setOnFloorChangedListener(new SampleFloorChangedListener(this));

		mapView.setOnModeChangedListener(new ModeChangeListener(this));

		/**
		 * here we use Spinner to display current floor and also be use for selecting to another floor
		 */
		//now we can get floor list from sailsEngine instance
		floorAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, sailsEngine.getFloorDescList());
		// Spinner items are the floor descriptions from the engine; picking one is handled by
		// SampleFloorSpinnerListener.
		floorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		floorSpinner.setAdapter(floorAdapter);
		floorSpinner.setOnItemSelectedListener(new SampleFloorSpinnerListener(this));
	}


	/**
	 * Sets the start and destination markers and the listener on the map's routing manager.
	 */
	void setupRouting(){

		/**
		 * setup markers of the start point and the destination
		 */
		mapView.getRoutingManager().setStartMarker(IconMarker.centerBounds(getResources().getDrawable(R.drawable.start_point)));

		mapView.getRoutingManager().setTargetMarker(IconMarker.bottomCenterBounds(getResources().getDrawable(R.drawable.map_destination)));

		/**
		 * set route result listener
		 */
		mapView.getRoutingManager().setOnRoutingUpdateListener(new RoutingListener(this));
	}


	/**
	 * Posts FloorListBuilder to the UI thread, so this may be called from non-UI callbacks.
	 */
	void updateUi(){
		/**
		 * Must be add to Ui thread
		 */
		runOnUiThread(new FloorListBuilder(this));
	}

	@Override
	public void onBackPressed() {
		// Finishes this screen, empties the map container and opens CloudActivity in its place.
		finish();
		super.onBackPressed();
		FrameLayout map = (FrameLayout)this.findViewById(R.id.SAILSMap);
		map.removeAllViews();
		startActivity(new Intent(this.getBaseContext(), CloudActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sample);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	

		/**
		 * Initialize navigation bar
		 */
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);

		/*
		 * set drag mode of slidingMenu
		 */
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		/**
		 * set FadeDegree of slidingMenu
		 */
		slidingMenu.setFadeDegree(0.00f);

		// Attaches the menu to this activity before its layout is set with setMenu.
		slidingMenu.attachToActivity(this, 1);
	
		slidingMenu.setMenu(R.layout.expantablelist);

		vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);

		actionBar = this.getActionBar();

		/**
		 * enable the home button of the ActionBar
		 */
		actionBar.setHomeButtonEnabled(true);
		/**
		 * show the up indicator of the ActionBar
		 */
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		zoomInView = (ImageView)findViewById(R.id.zoomin);
		zoomOutView = (ImageView)findViewById(R.id.zoomout);
		lockCenterView = (ImageView)findViewById(R.id.lockcenter);
		stopRouteButton = (Button)findViewById(R.id.stopRoute);
		pinMarkerButton = (Button)findViewById(R.id.pinMarker);
		distanceView = (TextView)findViewById(R.id.distanceView);
		// The distance and message views start hidden; stopping the engine hides them again.
		distanceView.setVisibility(View.INVISIBLE);
		currentFloorDistanceView = (TextView)findViewById(R.id.currentFloorDistanceView);
		currentFloorDistanceView.setVisibility(View.INVISIBLE);
		msgView = (TextView)findViewById(R.id.msgView);
		msgView.setVisibility(View.INVISIBLE);

		floorSpinner = (Spinner)findViewById(R.id.spinner);

		zoomInView.setOnClickListener(clickListener);
		zoomOutView.setOnClickListener(clickListener);
		lockCenterView.setOnClickListener(clickListener);
		stopRouteButton.setOnClickListener(clickListener);
		// The stop-route button starts hidden, and starting or stopping the engine hides it again.
		stopRouteButton.setVisibility(View.INVISIBLE);
		pinMarkerButton.setOnClickListener(clickListener);
		pinMarkerButton.setVisibility(View.VISIBLE);
		
		expandableListView = (ExpandableListView)findViewById(R.id.expandableListView);
		expandableListView.setOnChildClickListener(childClickListener);
		
		//start to initialize SAILS
		Region.mode = 2;

		/**
		 * Here we create LocationEngine instance
		 */
		sailsEngine = new LocationEngine(this);
		
		// The launching intent must carry extras. BuildMode picks which of the two engine modes is
		// used.
		if(this.getIntent().getExtras().getBoolean("BuildMode")){
			sailsEngine.setPositioningMode(288);
		}else{
			sailsEngine.setPositioningMode(258);
		}

		sailsEngine.setFusedMode(true);

		/*
		 * set map ready listener to know when all map data is ready to use
		 */
		sailsEngine.setOnMapReadyListener(new SampleMapReadyListener(this));

		/**
		 * engine Status listener
		 */
		sailsEngine.setOnEngineStatusListener(new EngineStatusListener(this));

		/**
		 * the final part is to construct SailsMapView
		 */
		mapView = new SailsMapView(this);
		// The map view is added to the SAILSMap container from the layout.
		FrameLayout map = (FrameLayout)this.findViewById(R.id.SAILSMap);
		map.addView(mapView);

		// Posted, so MapLoadRunnable runs on the UI thread after onCreate returns and the view is
		// in the layout.
		mapView.post(new MapLoadRunnable(this));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home://home button in action bar

			//toggle the sliding menu
			if(slidingMenu.isMenuShowing()){
				slidingMenu.showContent();
			}else{
				slidingMenu.showMenu();		

			}

			// groupData stays null until the floor list is built. Once it exists, toggling the
			// menu collapses every group.
			if(groupData != null){
				for(int i = 0; i < groupData.groups.size(); i++){
					expandableListView.collapseGroup(i);

				}
			}

			break;

		case R.id.start_location_engine:			
			// Does nothing if the engine is already running. Starting turns on tracking with the
			// center locked and shows the lock-center button.
			if(sailsEngine.isLocationEngineStarted() == false){
				
				sailsEngine.startLocatingEngine();
				
				mapView.setLocatorMarkerVisible(true);

				Toast.makeText(this, "Start Location Engine", Toast.LENGTH_SHORT).show();
				mapView.setMode(SailsMapView.MODE_LOCATION_TRACKING | SailsMapView.FOLLOW_POSITION);
				lockCenterView.setVisibility(View.VISIBLE);
				stopRouteButton.setVisibility(View.INVISIBLE);
			}

			break;

		case  R.id.stop_location_engine:
			// Does nothing if the engine is already stopped. Stopping also ends routing and hides
			// all route views.
			if(sailsEngine.isLocationEngineStarted() == true){
				sailsEngine.stopLocatingEngine();

				mapView.setLocatorMarkerVisible(false);
				mapView.setMode(SailsMapView.MODE_GENERAL);
				mapView.getRoutingManager().disableRouting();
				pinMarkerButton.setVisibility(View.VISIBLE);
				stopRouteButton.setVisibility(View.INVISIBLE);
				distanceView.setVisibility(View.INVISIBLE);
				currentFloorDistanceView.setVisibility(View.INVISIBLE);
				msgView.setVisibility(View.INVISIBLE);
				
				Toast.makeText(this, "Stop Location Engine", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Created during construction, before onCreate; they hold only this activity.
	 */
	OnClickListener clickListener = new ButtonClickListener(this);
	OnChildClickListener childClickListener = new ChildClickListener(this);



	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * put the map into its paused state
		 */		
		mapView.pauseMap();
	}


	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * resume the map
		 */
		mapView.resumeMap();
	}

}
