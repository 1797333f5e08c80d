/*
 * Builds a title-less single-choice list from the path of each StorageInfo, in the given order,
 * and checks the row equal to the stored storage path. A tap closes the dialog and passes two
 * paths to the listener, if one is set: the stored path and the tapped row's path. The dialog
 * itself never writes the preference, so comparing the two paths and saving the new one is left to
 * the listener.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.PreferenceHelper;
import com.kk.dict.utils.StorageUtils.StorageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the storage roots with the saved one checked; a tap closes the list and hands the saved
 * path and the tapped one to the listener.
 */
public class PackageChooserDialog extends Dialog implements AdapterView.OnItemClickListener {

    public interface OnPathChangeListener {
        void onPathChanged(String currentPath, String newPath);
    }

    /**
     * Backs the adapter in the same order, so a click position indexes straight into it.
     */
    private final List<String> paths = new ArrayList<String>();
    private OnPathChangeListener listener;

    public PackageChooserDialog(Context context, List<StorageInfo> storages) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.package_chooser_dialog);
        for (StorageInfo info : storages) {
            paths.add(info.path);
        }
        ListView list = (ListView) findViewById(R.id.package_chooser_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, paths));
        // indexOf returns -1 when the stored path matches none of the listed roots.
        list.setItemChecked(paths.indexOf(PreferenceHelper.getStoragePath(context)), true);
        list.setOnItemClickListener(this);
    }

    public void setOnPathChangeListener(OnPathChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            // The current path is read from preferences at tap time rather than cached, and it is
            // passed even when it equals the tapped one.
            listener.onPathChanged(PreferenceHelper.getStoragePath(getContext()), paths.get(position));
        }
    }
}
