/*
 * Lists the files and subdirectories under the app's internal excelFiles directory and lets the
 * user browse into subdirectories or open a spreadsheet in another app. refreshFiles rebuilds
 * arFiles from mCurrent, the shared current directory, and notifies the adapter. The click
 * listener strips the bracket marker, resolves the path against mCurrent, and either descends into
 * it or launches a view intent with a FileProvider content URI. If the first listing is empty or
 * throws, the activity finishes with RESULT_CANCELED and an ErrorCode extra for the caller.
 */
package co.briberix;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import co.briberix.pockets.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ExcelFileListAct extends AppCompatActivity {
    ListView mFileList;
    ArrayList<String> arFiles;
    String mRoot;
    /**
     * Directory currently shown; starts at mRoot and only grows deeper as the user taps
     * directories, since nothing here moves back up.
     */
    String mCurrent;
    ArrayAdapter<String> mAdapter;

    // 일별 거래처별/상품별 엑셀 파일 리스트 - excelFiles 폴더 및 아래
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.excel_dir);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.setTitle(this.getTitle() + " - 일별 거래처/상품별 집계 엑셀 리스트");

        mFileList = (ListView)findViewById(R.id.filelist);
        arFiles = new ArrayList<>();
        mRoot = getFilesDir() + "/excelFiles";
        mCurrent = mRoot;
        // The adapter wraps arFiles itself, so refreshFiles mutates that list in place and then
        // notifies rather than creating a new list.
        mAdapter = new ArrayAdapter<String>(ExcelFileListAct.this, android.R.layout.simple_list_item_1, arFiles);

        mFileList.setAdapter(mAdapter);
        mFileList.setOnItemClickListener(mItemClickListener);

        // An empty or failing first listing ends the activity at once; the caller tells the cases
        // apart by the ErrorCode extra, "EmptyList" or "Exception".
        try {
            int fileCount = refreshFiles();

            // refreshFiles also returns 0 when list() returns null, for example when excelFiles
            // does not exist yet, so that case reports EmptyList.
            if (fileCount == 0) {
                Intent intent = new Intent();
                intent.putExtra("ErrorCode", "EmptyList");

                setResult(RESULT_CANCELED, intent);

                finish();
                return;
            }
        } catch (Exception eee) {
            Intent intent = new Intent();
            intent.putExtra("ErrorCode", "Exception");

            setResult(RESULT_CANCELED, intent);

            finish();
            return;
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
            // position indexes arFiles directly, which matches the adapter's order after sorting.
            String sFileName = arFiles.get(position);

            // 디렉터리는 [이름] 형식으로 표시됨
            if (sFileName.startsWith("[") && sFileName.endsWith("]"))
                sFileName = sFileName.substring(1, sFileName.length() - 1);

            // Example: with mCurrent ending in "/excelFiles" and the entry "[sub]", sPath becomes
            // ".../excelFiles/sub".
            String sPath = mCurrent + "/" + sFileName;
            File file = new File(sPath);

            if (file.isDirectory()) {
                mCurrent = sPath;
                refreshFiles();
            } else {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);

                Uri uri = null;

                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    uri = FileProvider.getUriForFile(
                            ExcelFileListAct.this,
                            getApplicationContext()
                                    .getPackageName()
                                    + ".provider", file);
                } else {

                    uri = FileProvider.getUriForFile(
                            ExcelFileListAct.this,
                            getApplicationContext()
                                    .getPackageName()
                                    + ".provider", file);
                }

                // The URI is passed both as data and as EXTRA_STREAM, and the read-grant flag lets
                // the receiving app open it through the provider.
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.ms-excel");

                if(Build.VERSION.SDK_INT < 21) {
                    startActivity(intent);
                } else {
                    // From API 21 the content URI is sent through the chooser.
                    startActivity(Intent.createChooser(intent, ""));
                }

                Toast.makeText(ExcelFileListAct.this, arFiles.get(position), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public int refreshFiles() {
        arFiles.clear();

        // list() gives bare names, not paths, and returns null if mCurrent is not a readable
        // directory, leaving arFiles empty.
        String filelist[] = new File(mCurrent).list();

        if (filelist != null) {
            for (int i = 0; i < filelist.length; i++) {
                String sPath = mCurrent + "/" + filelist[i];
                File file = new File(sPath);

                // Brackets mark directories so the click listener can recognise them by text
                // alone; since "[" is code 0x5B, sorting places them after names starting with
                // digits or capitals but before lowercase ones.
                String sFileName = file.isDirectory() ? "[" + filelist[i] + "]" : filelist[i];
                arFiles.add(sFileName);
            }

            Collections.sort(arFiles);
        }

        // Runs even when list() returned null, so a cleared list is still redrawn.
        mAdapter.notifyDataSetChanged();

        return arFiles.size();
    }
}
