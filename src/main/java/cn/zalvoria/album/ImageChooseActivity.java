/*
 * Lets the user pick up to maxSelected device images from a grid that can be switched by folder.
 * loadImages queries MediaStore once, newest modified first, and fills the parallel lists dirNames
 * and dirImages: entry 0 holds every image and each later entry one parent folder. images points
 * at the entry being shown, while chosen keeps the selected paths across folder switches. The
 * folder list and the grid take turns on screen through toggleDirs. The finish button broadcasts
 * the selection under the caller's action name, sending nothing if no image was picked, and then
 * closes the screen.
 */
package cn.zalvoria.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.album.utils.ImageLoader;
import cn.zalvoria.app.util.ToastUtil;

/**
 * 相册选图：按文件夹列出设备上的图片，最多选 max 张，完成后广播 actionName（附 "choose_data" 路径列表）
 */
public class ImageChooseActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final List<String> dirNames = new ArrayList<>();
    private final List<List<String>> dirImages = new ArrayList<>();
    /**
     * An ArrayList because putStringArrayListExtra needs one; paths keep the order in which they
     * were selected.
     */
    private final ArrayList<String> chosen = new ArrayList<>();
    /**
     * Always refers to one of the dirImages lists itself, so the grid shows exactly what
     * loadImages collected for that entry.
     */
    private List<String> images;
    private String actionName;
    private int maxSelected;
    private GridView gridView;
    private ListView listDir;
    private Button btnDir, btnFinish;

    private final BaseAdapter gridAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.grid_item, parent, false);
            }
            String path = images.get(position);
            // The shared loader is requested with 3 threads in LIFO order, so the cells asked for
            // most recently are decoded first while scrolling.
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, (ImageView) convertView.findViewById(R.id.id_item_image));
            // The checkmark is recomputed on every bind because a recycled view may still show the
            // previous cell's state.
            convertView.findViewById(R.id.id_item_select).setVisibility(chosen.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    };

    public static Intent newIntent(String actionName, int maxSelected) {
        return new Intent(GlobalContext.getInstance(), ImageChooseActivity.class)
                .putExtra("action_name", actionName).putExtra("max_selected", maxSelected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_choose);
        actionName = getIntent().getStringExtra("action_name");
        // Defaults to one image when the caller passed no limit.
        maxSelected = getIntent().getIntExtra("max_selected", 1);
        loadImages();
        // Starts on the "all images" entry, which loadImages adds even when the query returns no
        // rows, so index 0 always exists.
        images = dirImages.get(0);
        gridView = (GridView) findViewById(R.id.id_gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        listDir = (ListView) findViewById(R.id.id_list_dir);
        listDir.setAdapter(new ArrayAdapter<>(this, R.layout.list_dir_item, dirNames));
        listDir.setOnItemClickListener(this);
        btnDir = (Button) findViewById(R.id.id_choose_dir);
        btnDir.setText(dirNames.get(0));
        btnDir.setOnClickListener(this);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);
        btnFinish.setText("完成(0/" + maxSelected + ")");
    }

    /** 第一项为全部图片，其后每个文件夹一项，名称带张数 */
    private void loadImages() {
        List<String> all = new ArrayList<>();
        // The bare name is stored here; counts are appended only after all rows are read.
        dirNames.add("全部图片");
        dirImages.add(all);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            Map<String, List<String>> byDir = new HashMap<>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a file path are skipped and appear in no list.
                if (path == null) continue;
                File dir = new File(path).getParentFile();
                // Grouped by the full parent path, so two folders with the same name stay separate
                // entries even though they show the same name.
                List<String> list = byDir.get(dir.getPath());
                if (list == null) {
                    list = new ArrayList<>();
                    byDir.put(dir.getPath(), list);
                    // New folders are appended in order of first appearance; with the newest-first
                    // sort, the folder holding the newest image comes right after "all".
                    dirNames.add(dir.getName());
                    dirImages.add(list);
                }
                list.add(path);
                all.add(path);
            }
            cursor.close();
        }
        for (int i = 0; i < dirNames.size(); i++) {
            // Appends each entry's count, for example a folder with 12 images becomes "name(12)".
            dirNames.set(i, dirNames.get(i) + "(" + dirImages.get(i).size() + ")");
        }
    }

    private void toggleDirs() {
        // Whichever of the two views is hidden becomes the visible one, so after a toggle exactly
        // one of the grid and the folder list is shown.
        boolean show = listDir.getVisibility() != View.VISIBLE;
        listDir.setVisibility(show ? View.VISIBLE : View.GONE);
        gridView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_choose_dir) {
            toggleDirs();
        } else {
            // Any click other than the folder button is treated as finish.
            if (!chosen.isEmpty()) {
                // setPackage limits delivery of the broadcast to receivers in this app.
                sendBroadcast(new Intent(actionName).setPackage(getPackageName()).putStringArrayListExtra("choose_data", chosen));
            }
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listDir) {
            // position indexes dirImages directly because both lists are built in step by
            // loadImages.
            images = dirImages.get(position);
            btnDir.setText(dirNames.get(position));
            toggleDirs();
        } else {
            String path = images.get(position);
            // Tapping a selected image deselects it, even if it was selected while another folder
            // was shown.
            if (chosen.contains(path)) {
                chosen.remove(path);
            } else if (chosen.size() < maxSelected) {
                chosen.add(path);
            } else {
                // At the limit the selection is left unchanged; for example, with a maximum of 1,
                // a second image can only be chosen after the first is deselected.
                ToastUtil.showMes("最多选择" + maxSelected + "张");
            }
            btnFinish.setText("完成(" + chosen.size() + "/" + maxSelected + ")");
        }
        // Refreshes the grid in both branches: new folder contents, or updated checkmarks and
        // counts.
        gridAdapter.notifyDataSetChanged();
    }
}
