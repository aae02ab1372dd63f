/*
 * Stand-in for the android-file-dialog library's FileDialog: a small file-picker activity written for this
 * project. Extras: START_PATH (String), CAN_SELECT_DIR (boolean), FORMAT_FILTER (String[] of extensions).
 * Result: RESULT_OK with the absolute path in RESULT_PATH. A user picks a file, opens folders, selects the
 * shown folder (when allowed) or types a new name.
 */
package com.lamerman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDialog extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String START_PATH = "START_PATH";
    public static final String CAN_SELECT_DIR = "CAN_SELECT_DIR";
    public static final String FORMAT_FILTER = "FORMAT_FILTER";
    public static final String RESULT_PATH = "RESULT_PATH";

    File current;
    String[] formatFilter;
    final List<File> entries = new ArrayList<File>();
    TextView pathView;
    EditText nameText;
    ListView listView;
    Button createButton;
    Button selectDirButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        formatFilter = intent.getStringArrayExtra(FORMAT_FILTER);
        String start = intent.getStringExtra(START_PATH);
        current = new File(start == null ? "/" : start);
        if (!current.isDirectory()) current = new File("/");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        root.addView(pathView);
        nameText = new EditText(this);
        nameText.setHint("New file name");
        root.addView(nameText);
        // The Create button is always shown here; the library's FileDialog hides creating when its
        // SELECTION_MODE extra asks for open mode, an extra this stub never reads.
        createButton = new Button(this);
        createButton.setText("Create");
        createButton.setOnClickListener(this);
        root.addView(createButton);
        selectDirButton = new Button(this);
        selectDirButton.setText("Select folder");
        selectDirButton.setOnClickListener(this);
        selectDirButton.setVisibility(intent.getBooleanExtra(CAN_SELECT_DIR, false) ? View.VISIBLE : View.GONE);
        root.addView(selectDirButton);
        listView = new ListView(this);
        listView.setOnItemClickListener(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showDir(current);
    }

    /** Lists the parent link, the folders and the files that pass the extension filter. */
    void showDir(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        List<String> names = new ArrayList<String>();
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            names.add("../");
        }
        File[] files = dir.listFiles();
        if (files == null) files = new File[0];
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                entries.add(f);
                names.add(f.getName() + "/");
            }
        }
        for (File f : files) {
            if (f.isFile() && accepts(f.getName())) {
                entries.add(f);
                names.add(f.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    boolean accepts(String name) {
        if (formatFilter == null) return true;
        for (String ext : formatFilter) {
            if (name.toLowerCase().endsWith("." + ext.toLowerCase())) return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File f = entries.get(position);
        if (f.isDirectory()) showDir(f);
        else finishWith(f);
    }

    @Override
    public void onClick(View v) {
        if (v == selectDirButton) {
            finishWith(current);
        } else if (nameText.getText().length() > 0) {
            finishWith(new File(current, nameText.getText().toString()));
        }
    }

    void finishWith(File f) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, f.getAbsolutePath()));
        finish();
    }
}
