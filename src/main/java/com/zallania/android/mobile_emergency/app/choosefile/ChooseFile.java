/*
 * Shows a file picker inside a dialog and reports either the picked file's absolute path or a
 * cancel through ChooseFileListener. The constructor only builds the views. showPop resets the
 * start folder to Constants.getSDPath(), creates the Handler and attaches the click listeners, so
 * it has to run before any click reaches the list. The fileType field selects the mode: 0, 1 and 2
 * list audio, video or picture folders and files, and 3 browses the whole tree. Each list is
 * ordered by the shared comparator and shown through ChooseFileAdapter, with listFiles holding the
 * entry for each list position.
 */
package com.zallania.android.mobile_emergency.app.choosefile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.entity.MyFileEntity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.adapter.ChooseFileChooseTypeAdapter;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.LoadVideoImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

/**
 * The call order is the constructor, then setChooseFileListener if wanted, then showPop for each
 * showing. The dialog is not cancelable, so within this class it is dismissed only by the close
 * button or by tapping a file.
 */
public class ChooseFile {

    private static final String TAG = "ChooseFile";
    View chooseFileView;
    TextView currentPathTextView;
    ListView fileForChooseListView;
    Button backToUpButton;
    private Context currentContext;
    Dialog chooseFileDialog;
    /**
     * Being static, currentPath and currentFile hold one value shared by every instance. showPop
     * resets both to sdDir. Only the type 3 branches move them afterwards; the media modes leave
     * them at sdDir.
     */
    private static String currentPath;
    private static File currentFile;
    ChooseFileListener listener;
    /**
     * fileType is the live mode and changes when a category is tapped on the category list.
     * srcType keeps the type passed to showPop, and the back button checks it to decide when to
     * return to that list.
     */
    int fileType = 3;// 0:audio 1:video 2:picture 3:file
    Button closeButton;
    /**
     * sdDir is the root that showPop builds from Constants.getSDPath(). Type 3 browsing refuses to
     * climb above it, and the return to the category list is tested against it.
     */
    File sdDir;
    Handler handler;
    /**
     * listFiles holds the entries currently shown, in adapter order, so a click position indexes
     * straight into it. Every relisting replaces the array before the new adapter is set.
     */
    File[] listFiles;
    /**
     * selectedFile is the entry last tapped. In the ChromeBook media modes it also stands for the
     * folder whose contents are on screen, and the back button climbs from it.
     */
    public File selectedFile;
    View split_line;
    int srcType=3;
    /**
     * isMainView is true while the category list is shown. Clicks then index myFileEntities
     * instead of listFiles.
     */
    boolean isMainView=false;
    /**
     * myFileEntities holds the four category rows; their positions 0 to 3 carry types 0 to 3.
     */
    List<MyFileEntity>myFileEntities=new ArrayList<>();
    /**
     * clickTime is the timestamp the 500 ms tap guard in the item click compares against.
     */
    long clickTime=0;


    /**
     * Each map is keyed by a folder's absolute path and holds the MediaStore files found directly
     * in that folder. The matching getXParentPath method clears and refills it. The item click
     * reads it when a folder is tapped outside ChromeBook mode. The TreeMap's path order is not
     * the display order; the comparator decides that.
     */
    TreeMap<String,List<File>> picMapFiles=new TreeMap<String,List<File>>();
    TreeMap<String,List<File>> audioMapFiles=new TreeMap<String,List<File>>();
    TreeMap<String,List<File>> videoMapFiles=new TreeMap<String,List<File>>();

    /**
     * Only the views are created here. Storage checks and listing wait for showPop.
     */
    public ChooseFile(Context context) {
        this.currentContext = context;

        initView();
    }

    /**
     * The type becomes both fileType and srcType. The window is sized to 90% of width and 80% of
     * height, truncated to int; for example 1080 by 1920 gives 972 by 1536.
     */
    public void showPop(final int type, int width, int height) {

        this.fileType = type;
        this.srcType=type;
        sdDir = null;
        // External storage must report MEDIA_MOUNTED. Otherwise only a toast appears and no dialog
        // is shown.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = new File(Constants.getSDPath());// 获取根目录
            // initVarilad needs sdDir set first. The listeners are attached again on every
            // showPop, replacing the earlier ones.
            initVarilad();
            initLinsteners();

            Window dialogWindow = chooseFileDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The size before the override is logged for debugging only.
            Log.i(TAG, " lp.width:"+lp.width +"; lp.height:"+lp.height);

            lp.width = (int) (width*0.9); // 宽度设置为屏幕的0.9
            lp.height = (int) (height*0.8); // 高度设置为屏幕的0.8
            dialogWindow.setAttributes(lp);
            chooseFileDialog.show();
        } else {
            Toast toast = Toast.makeText(
                    currentContext,
                    currentContext.getResources().getString(
                            R.string.emergency_str399), Toast.LENGTH_SHORT);
            toast.show();
        }

    }



    /**
     * The dialog is created once per instance and reused by every showPop. setContentView runs
     * before the findViewById lookups so those views belong to the dialog's content.
     */
    private void initView() {
        chooseFileDialog=new Dialog(currentContext);
        chooseFileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
        // The default window background is replaced with an empty BitmapDrawable.
        chooseFileDialog.getWindow().setBackgroundDrawable(new BitmapDrawable()); // 设置窗口背景


        LayoutInflater inflater = (LayoutInflater) currentContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        chooseFileView = inflater.inflate(R.layout.choose_file_activity, null);
        chooseFileDialog
                .setContentView(chooseFileView);
        // With cancel disabled, the back key and outside touches leave the dialog open.
        chooseFileDialog.setCancelable(false);

        currentPathTextView = (TextView) chooseFileView
                .findViewById(R.id.current_path);

        fileForChooseListView = (ListView) chooseFileView
                .findViewById(R.id.choose_file_listview);
        backToUpButton = (Button) chooseFileView.findViewById(R.id.back_to_up);
        closeButton = (Button) chooseFileView
                .findViewById(R.id.close_choose_file);
        split_line=chooseFileView.findViewById(R.id.split_line);

    }

    /**
     * initVarilad resets the browsing position to sdDir, rebuilds the Handler and picks the first
     * screen: either a direct listing or the category list.
     */
    private void initVarilad() {
        currentPath = sdDir.getPath();
        currentFile = sdDir;
        // The path label is a resource string followed by the path. It is hidden here and made
        // visible only by the type 3 listing in initListView.
        currentPathTextView.setText(currentContext.getResources().getString(R.string.emergency_str403)
                + currentPath);
        currentPathTextView.setVisibility(View.GONE);
        // The no-argument Handler binds to the calling thread's Looper. Message 1 switches from
        // the category list to a listing, and message 2 switches back.
        handler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // Message 1 is sent after a category tap. It shows the back button and divider,
                // clears isMainView and lists according to the fileType that was just set.
                if (msg.what==1){
                    backToUpButton.setVisibility(View.VISIBLE);
                    split_line.setVisibility(View.VISIBLE);
                    isMainView=false;
                    initListView();

                }else if (msg.what==2){
                    backToUpButton.setVisibility(View.GONE);
                    split_line.setVisibility(View.GONE);
                    isMainView=true;
                    ChooseFileChooseTypeAdapter adapter=new ChooseFileChooseTypeAdapter(currentContext,myFileEntities);
                    fileForChooseListView.setAdapter(adapter);
                }

                super.handleMessage(msg);
            }
        };
        // A direct listing is shown when the type is a media type, or when the host is not a
        // TipTypeActivity. For example, a TipTypeActivity with type 2 lists pictures at once, a
        // TipTypeActivity with type 3 gets the category list, and any other context with type 3
        // browses files from sdDir.
        if ((fileType==0||fileType==1||fileType==2)||!(currentContext instanceof TipTypeActivity)) {
            isMainView=false;
            initListView();
        }else{
            // The list is cleared so a repeated showPop does not stack rows. The rows are added in
            // the order audio, video, picture, file with types 0 to 3, so a tapped position maps
            // back to a type through getType.
            myFileEntities.clear();
            isMainView=true;

            MyFileEntity audioMyFileEntity=new MyFileEntity();
            audioMyFileEntity.setName(currentContext.getString(R.string.chooseFile_str1));
            audioMyFileEntity.setType(0);
            myFileEntities.add(audioMyFileEntity);

            MyFileEntity videoMyFileEntity=new MyFileEntity();
            videoMyFileEntity.setName(currentContext.getString(R.string.chooseFile_str2));
            videoMyFileEntity.setType(1);
            myFileEntities.add(videoMyFileEntity);

            MyFileEntity picMyFileEntity=new MyFileEntity();
            picMyFileEntity.setName(currentContext.getString(R.string.chooseFile_str3));
            picMyFileEntity.setType(2);
            myFileEntities.add(picMyFileEntity);

            MyFileEntity fileAdapter=new MyFileEntity();
            fileAdapter.setName(currentContext.getString(R.string.chooseFile_str4));
            fileAdapter.setType(3);
            myFileEntities.add(fileAdapter);


            ChooseFileChooseTypeAdapter adapter=new ChooseFileChooseTypeAdapter(currentContext,myFileEntities);
            fileForChooseListView.setAdapter(adapter);
            backToUpButton.setVisibility(View.GONE);
            split_line.setVisibility(View.GONE);



        }
    }

    /**
     * initListView builds the first listing for the current fileType. In ChromeBook mode the media
     * types show currentFile's direct children filtered by extension; otherwise they show folders
     * known to MediaStore. Type 3 always lists currentFile in full.
     */
    public void initListView() {

        if (fileType == 0){

            // In ChromeBook mode every directory is kept, plus each file whose lowercased name
            // contains one of the extensions anywhere. For example, both "Song.MP3" and
            // "a.mp3.bak" pass, while "notes.txt" is dropped.
            if(Constants.isChromeBook){//音频查找
                File[] fileA = currentFile.listFiles();
                List<File> listFileList=new ArrayList<File>();
                for (int i = 0; i < fileA.length; i++) {
                    if (fileA[i].isFile()
                            && (fileA[i].getName().toLowerCase().contains(".mp3")
                            || fileA[i].getName().toLowerCase().contains(".wma")
                            || fileA[i].getName().toLowerCase().contains(".wav")
                            || fileA[i].getName().toLowerCase().contains(".asf")
                            || fileA[i].getName().toLowerCase().contains(".aac")
                            || fileA[i].getName().toLowerCase().contains(".mp4"))) {
                        listFileList.add(fileA[i]);
                    }else if(!fileA[i].isFile()){
                        listFileList.add(fileA[i]);
                    }
                }

                // Any exception from sorting is swallowed, and the list keeps its unsorted order.
                try {
                    Collections.sort(listFileList, comparator);
                }catch (Exception e){

                }

                // The list is copied into listFiles so that array indexes match the adapter
                // positions used by the item click.
                listFiles=new File[listFileList.size()];
                for (int i=0 ;i<listFileList.size();i++){
                    listFiles[i]=listFileList.get(i);
                }
                ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                        listFiles, fileType);
                fileForChooseListView.setAdapter(adapter);


            }else{
                // Outside ChromeBook mode, listFiles holds only folders that contain audio. This
                // call also fills audioMapFiles, which a later folder tap reads.
                listFiles=getAudioParentPath();
                ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                        listFiles, fileType);
                fileForChooseListView.setAdapter(adapter);
            }

        } else if (fileType == 1) {
            // The video filter works the same way. Note that a name containing ".rmvb" also
            // contains ".rm", and ".wma" appears in both the audio and the video list.
            if(Constants.isChromeBook){
                File[] fileV = currentFile.listFiles();
                List<File> listFileList=new ArrayList<File>();
                for (int i = 0; i < fileV.length; i++) {
                    if (fileV[i].isFile()
                            && (fileV[i].getName().toLowerCase().contains(".mp4")
                            ||fileV[i].getName().toLowerCase().contains(".3gp")
                            ||fileV[i].getName().toLowerCase().contains(".rmvb")
                            ||fileV[i].getName().toLowerCase().contains(".amv")
                            ||fileV[i].getName().toLowerCase().contains(".avi")
                            ||fileV[i].getName().toLowerCase().contains(".wma")
                            || fileV[i].getName().toLowerCase().contains(".rm"))) {
                        listFileList.add(fileV[i]);
                    } else if (!fileV[i].isFile()) {
                        listFileList.add(fileV[i]);
                    }
                }
                try {
                    Collections.sort(listFileList, comparator);
                }catch (Exception e){

                }
                listFiles=new File[listFileList.size()];
                for (int i=0 ;i<listFileList.size();i++){
                    listFiles[i]=listFileList.get(i);
                }

                ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                        listFiles, fileType);
                fileForChooseListView.setAdapter(adapter);

            }else{
                listFiles=getVideoParentPath();
                ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                        listFiles, fileType);
                fileForChooseListView.setAdapter(adapter);

            }

        }else if(fileType ==2){
            // The picture filter accepts jpg, png, bmp, jpeg and gif by substring, with
            // directories kept as before.
            if(Constants.isChromeBook){
                File[] fileP = currentFile.listFiles();
                List<File> listFileList=new ArrayList<File>();
                for (int i = 0; i < fileP.length; i++) {
                    if (fileP[i].isFile()
                            && (fileP[i].getName().toLowerCase().contains(".jpg")
                            ||fileP[i].getName().toLowerCase().contains(".png")
                            ||fileP[i].getName().toLowerCase().contains(".bmp")
                            ||fileP[i].getName().toLowerCase().contains(".jpeg")
                            ||fileP[i].getName().toLowerCase().contains(".gif"))) {
                        listFileList.add(fileP[i]);
                    } else if (!fileP[i].isFile()) {
                        listFileList.add(fileP[i]);
                    }
                }
                try {
                    Collections.sort(listFileList, comparator);
                }catch (Exception e){

                }
                listFiles=new File[listFileList.size()];
                for (int i=0 ;i<listFileList.size();i++){
                    listFiles[i]=listFileList.get(i);
                }

                ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                        listFiles, fileType);
                fileForChooseListView.setAdapter(adapter);
            }else{
                // getPicParentPath fills picMapFiles, the source for the files shown after a
                // picture folder is tapped.
                listFiles=getPicParentPath();
                ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                        listFiles, fileType);
                fileForChooseListView.setAdapter(adapter);
            }



        }  else {
            // Type 3 keeps every child without filtering. If listFiles returns null, for example
            // on an unreadable folder, the list simply stays empty.
            File[] file = currentFile.listFiles();
            List<File> listFileList=new ArrayList<File>();
            if (file!=null) {
                for (int i = 0; i < file.length; i++) {
                    listFileList.add(file[i]);
                }
            }
            try {
                Collections.sort(listFileList, comparator);
            }catch (Exception e){

            }
            listFiles=new File[listFileList.size()];
            for (int i=0 ;i<listFileList.size();i++){
                listFiles[i]=listFileList.get(i);
            }

            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                    listFiles, fileType);
            fileForChooseListView.setAdapter(adapter);
            // Only this branch reveals the path label, so media listings never show a path.
            currentPathTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * initLinsteners attaches one ClickListener instance to each button and the item click to the
     * list. The item click either switches category or opens a folder or returns a file.
     */
    private void initLinsteners() {
        backToUpButton.setOnClickListener(new ClickListener());
        closeButton.setOnClickListener(new ClickListener());
        fileForChooseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap less than 500 ms after clickTime is ignored, and clickTime is moved to the
                // ignored tap's time.
                if (System.currentTimeMillis()-clickTime<500){
                    clickTime=System.currentTimeMillis();
                    return;
                }
                // On the category list, the position picks a MyFileEntity and its type becomes
                // fileType. Message 1 then switches to the listing once this callback returns,
                // because the Handler runs it later on its Looper.
                if (isMainView){
                    MyFileEntity myFileEntity=myFileEntities.get(position);
                    fileType=myFileEntity.getType();
                    if (handler!=null){
                        handler.sendEmptyMessage(1);
                    }
                    return;
                }

                // Every branch reads listFiles by position. In type 3, an exception from the
                // lookup is printed and selectedFile keeps its previous value.
                if (fileType == 0){
                    selectedFile = listFiles[position];
                }else if (fileType==1){

                        selectedFile = listFiles[position];

                }else if (fileType==2){

                    selectedFile = listFiles[position];

                }else{
                    try {
                        selectedFile = listFiles[position];
                    } catch (Exception e) {
                            e.printStackTrace();
                  }
                }

                // A tapped folder is relisted in place. A tapped file ends the session through the
                // isFile branch below.
                if (selectedFile.isDirectory()) {
                    if (fileType == 0){
                        // In ChromeBook audio mode the folder is listed with the same filter as
                        // initListView. selectedFile stays pointing at it so the back button can
                        // climb from there.
                        if(Constants.isChromeBook){
                            File[] fileA = selectedFile.listFiles();
                            List<File> listFileList=new ArrayList<File>();
                            // A null listFiles result, such as for an unreadable folder, produces
                            // an empty list instead of a crash here.
                            if (fileA!=null){
                                for (int i = 0; i < fileA.length; i++) {
                                    if (fileA[i].isFile()
                                            && (fileA[i].getName().toLowerCase().contains(".mp3")
                                            || fileA[i].getName().toLowerCase().contains(".wma")
                                            ||fileA[i].getName().toLowerCase().contains(".wav")
                                            ||fileA[i].getName().toLowerCase().contains(".asf")
                                            ||fileA[i].getName().toLowerCase().contains(".aac")
                                            ||fileA[i].getName().toLowerCase().contains(".mp4"))) {

                                        listFileList.add(fileA[i]);
                                    } else if (!fileA[i].isFile()) {
                                        listFileList.add(fileA[i]);
                                    }
                                }
                            }
                            try {
                                Collections.sort(listFileList, comparator);
                            }catch (Exception e){

                            }
                            listFiles=new File[listFileList.size()];
                            for (int i=0 ;i<listFileList.size();i++){
                                listFiles[i]=listFileList.get(i);
                            }
                            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                    listFiles, fileType);
                            fileForChooseListView.setAdapter(adapter);

                        }else{
                            // The tapped folder came from getAudioParentPath, so its absolute path
                            // is one of audioMapFiles' keys. The returned list is the map's own
                            // list, and it is sorted in place.
                            List<File> file = audioMapFiles.get(selectedFile.getAbsolutePath());
                            try {
                                Collections.sort(file, comparator);
                            }catch (Exception e){

                            }
                            listFiles=new File[file.size()];
                            for (int i=0 ;i<file.size();i++){
                                listFiles[i]=file.get(i);
                            }
                            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                    listFiles, fileType);
                            fileForChooseListView.setAdapter(adapter);
                        }

                    } else if (fileType == 1) {
                        // ChromeBook video folders are handled the same way as audio, with the
                        // video extension filter.
                        if(Constants.isChromeBook){
                            File[] fileV = selectedFile.listFiles();
                            List<File> listFileList=new ArrayList<File>();
                            if (fileV!=null){
                                for (int i = 0; i < fileV.length; i++) {
                                    if (fileV[i].isFile()
                                            && (fileV[i].getName().toLowerCase().contains(".mp4")
                                            ||fileV[i].getName().toLowerCase().contains(".3gp")
                                            ||fileV[i].getName().toLowerCase().contains(".rmvb")
                                            ||fileV[i].getName().toLowerCase().contains(".amv")
                                            ||fileV[i].getName().toLowerCase().contains(".avi")
                                            ||fileV[i].getName().toLowerCase().contains(".wma")
                                            || fileV[i].getName().toLowerCase().contains(".rm"))) {
                                        listFileList.add(fileV[i]);
                                    } else if (!fileV[i].isFile()) {
                                        listFileList.add(fileV[i]);
                                    }
                                }
                            }
                            try {
                                Collections.sort(listFileList, comparator);
                            }catch (Exception e){

                            }
                            listFiles=new File[listFileList.size()];
                            for (int i=0 ;i<listFileList.size();i++){
                                listFiles[i]=listFileList.get(i);
                            }

                            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                    listFiles, fileType);
                            fileForChooseListView.setAdapter(adapter);

                        }else{
                            // videoMapFiles holds only the files that passed getVideoParentPath's
                            // extension check.
                            List<File> file = videoMapFiles.get(selectedFile.getAbsolutePath());
                            try {
                                Collections.sort(file, comparator);
                            }catch (Exception e){

                            }
                            listFiles=new File[file.size()];
                            for (int i=0 ;i<file.size();i++){
                                listFiles[i]=file.get(i);
                            }
                            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                    listFiles, fileType);
                            fileForChooseListView.setAdapter(adapter);
                        }


                    }else if (fileType == 2) {
                        // ChromeBook picture folders use the picture filter. currentFile stays at
                        // sdDir here as well.
                        if(Constants.isChromeBook) {
                            File[] fileP = selectedFile.listFiles();
                            List<File> listFileList = new ArrayList<File>();
                            if (fileP != null) {
                                for (int i = 0; i < fileP.length; i++) {
                                    if (fileP[i].isFile()
                                            && (fileP[i].getName().toLowerCase().contains(".jpg")
                                            || fileP[i].getName().toLowerCase().contains(".png")
                                            || fileP[i].getName().toLowerCase().contains(".bmp")
                                            || fileP[i].getName().toLowerCase().contains(".jpeg")
                                            || fileP[i].getName().toLowerCase().contains(".gif"))) {
                                        listFileList.add(fileP[i]);
                                    } else if (!fileP[i].isFile()) {
                                        listFileList.add(fileP[i]);
                                    }
                                }
                            }
                            try {
                                Collections.sort(listFileList, comparator);
                            } catch (Exception e) {

                            }
                            listFiles = new File[listFileList.size()];
                            for (int i = 0; i < listFileList.size(); i++) {
                                listFiles[i] = listFileList.get(i);
                            }

                            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                    listFiles, fileType);
                            fileForChooseListView.setAdapter(adapter);
                        }else{
                            // picMapFiles supplies the tapped folder's pictures. The log prints
                            // each file's modification time and name in the order just sorted.
                            List<File> file = picMapFiles.get(selectedFile.getAbsolutePath());
                            try {
                                Collections.sort(file, comparator);
                            }catch (Exception e){

                            }
                            listFiles=new File[file.size()];
                            for (int i=0 ;i<file.size();i++){
                                Log.i("lujingang","file.time="+file.get(i).lastModified()+file.get(i).getName());
                                listFiles[i]=file.get(i);
                            }
                            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                    listFiles, fileType);
                            fileForChooseListView.setAdapter(adapter);
                        }


                    }else{
                        // In type 3, currentFile, currentPath and the label all follow the tapped
                        // folder. That way the back button can climb one level from it.
                        currentFile = selectedFile;
                        currentPath = currentFile.getPath();
                        currentPathTextView.setText(currentContext.getResources().getString(R.string.emergency_str403)
                                + currentPath);
                        File[] file = currentFile.listFiles();
                        List<File> listFileList=new ArrayList<File>();
                        if (file!=null){
                            for (int i = 0; i < file.length; i++) {
                                listFileList.add(file[i]);
                            }
                        }
                        try {
                            Collections.sort(listFileList, comparator);
                        }catch (Exception e){

                        }
                        listFiles=new File[listFileList.size()];
                        for (int i=0 ;i<listFileList.size();i++){
                            // The log prints the timestamp and name for each listed entry.
                            Log.i("lujingang","file.time="+listFileList.get(i).lastModified()+listFileList.get(i).getName());
                            listFiles[i]=listFileList.get(i);
                        }
                        ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                listFiles, fileType);
                        fileForChooseListView.setAdapter(adapter);
                    }

                } else if (selectedFile.isFile()) {
                    if (chooseFileDialog != null) {
                        LoadVideoImageView.iconMap.clear();
                        chooseFileDialog.dismiss();
                    }
                    if (listener != null) {
                        Log.i(TAG, selectedFile.getAbsolutePath());
                        listener.onFileChoose(selectedFile.getAbsolutePath());
                    }
                }
            }
        });
    }

    /**
     * Only one listener is held, and a later call replaces it. Both callbacks are null-checked
     * before use.
     */
    public void setChooseFileListener(ChooseFileListener listener) {
        this.listener = listener;
    }

    /**
     * onCancel follows the close button, and onFileChoose follows a file tap with that file's
     * absolute path. In both cases the dialog is dismissed first.
     */
    public interface ChooseFileListener {
        public void onCancel();
        public void onFileChoose(String absolutePath);
    }

    /**
     * ClickListener tells the back and close buttons apart by view id. Back steps up one level in
     * the current mode, and close cancels the session.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_to_up) {
                // When the session started as type 3 in a TipTypeActivity and currentFile is back
                // at sdDir, message 2 returns to the category list. Media categories never move
                // currentFile, so pressing back after picking one of them always returns to the
                // categories right away.
                if (srcType==3&&currentFile.equals(sdDir)&&currentContext instanceof TipTypeActivity){
                    if (handler!=null){
                        handler.sendEmptyMessage(2);
                    }

                    return;
                }

                // In type 3 at sdDir the press only shows a toast and the listing stays. In the
                // category-list case above, the earlier return already handled this.
                if (currentFile.equals(sdDir)&&fileType == 3) {
                        Toast.makeText(
                                currentContext,
                                currentContext.getResources().getString(
                                        R.string.emergency_str406), Toast.LENGTH_LONG)
                                .show();
                }else{

                    if (fileType == 0){
                        // In ChromeBook media modes the press stops with a toast when selectedFile
                        // is the SD root. It does nothing when no folder has been opened or the
                        // parent is missing. Otherwise it moves to the parent and relists it with
                        // the extension filter; for example, a listing of /sd/Music/Rock goes back
                        // to /sd/Music.
                        if(Constants.isChromeBook){
                            File sd=new File(Constants.getSDPath());
                            if (selectedFile!=null&&selectedFile.getAbsolutePath().equals(sd.getAbsolutePath())) {
                                Toast.makeText(
                                        currentContext,
                                        currentContext.getResources().getString(
                                                R.string.emergency_str406), Toast.LENGTH_LONG)
                                        .show();
                                return;
                            }
                            if (selectedFile==null||selectedFile.getParentFile()==null||!selectedFile.getParentFile().exists()) {
                                return;
                            }
                            selectedFile=selectedFile.getParentFile();
                            File[] fileA = selectedFile.listFiles();
                            List<File> listFileList=new ArrayList<File>();
                            if (fileA!=null){
                                for (int i = 0; i < fileA.length; i++) {
                                    if (fileA[i].isFile()
                                            && (fileA[i].getName().toLowerCase().contains(".mp3")
                                            || fileA[i].getName().toLowerCase().contains(".wma")
                                            ||fileA[i].getName().toLowerCase().contains(".wav")
                                            ||fileA[i].getName().toLowerCase().contains(".asf")
                                            ||fileA[i].getName().toLowerCase().contains(".aac")
                                            ||fileA[i].getName().toLowerCase().contains(".mp4"))) {

                                        listFileList.add(fileA[i]);
                                    } else if (!fileA[i].isFile()) {
                                        listFileList.add(fileA[i]);
                                    }
                                }
                            }
                            try {
                                Collections.sort(listFileList, comparator);
                            }catch (Exception e){

                            }
                            listFiles=new File[listFileList.size()];
                            for (int i=0 ;i<listFileList.size();i++){
                                listFiles[i]=listFileList.get(i);
                            }
                            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                    listFiles, fileType);
                            fileForChooseListView.setAdapter(adapter);
                        }else{
                            // Outside ChromeBook mode, back always returns to the folder list
                            // rebuilt from MediaStore, which also refreshes audioMapFiles. The
                            // result is sorted again here with the same comparator.
                            File[] fileAudio=getAudioParentPath();
                            List<File>listFileList=new ArrayList<>();
                            if (fileAudio!=null){
                                for (int i=0 ;i<fileAudio.length;i++){
                                    listFileList.add(fileAudio[i]);
                                }
                            }
                            try {
                                Collections.sort(listFileList, comparator);
                            }catch (Exception e){

                            }
                            listFiles=new File[listFileList.size()];
                            for (int i=0 ;i<listFileList.size();i++){
                                listFiles[i]=listFileList.get(i);
                            }
                            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                    listFiles, fileType);
                            fileForChooseListView.setAdapter(adapter);
                        }

                    } else if (fileType == 1) {
                        // The video back press follows the audio rules: toast at the SD root,
                        // silent return without a usable parent, otherwise the filtered parent
                        // listing.
                        if(Constants.isChromeBook){
                            File sd=new File(Constants.getSDPath());
                            if (selectedFile!=null&&selectedFile.getAbsolutePath().equals(sd.getAbsolutePath())) {
                                Toast.makeText(
                                        currentContext,
                                        currentContext.getResources().getString(
                                                R.string.emergency_str406), Toast.LENGTH_LONG)
                                        .show();
                                return;
                            }
                            if (selectedFile==null||selectedFile.getParentFile()==null||!selectedFile.getParentFile().exists()) {
                                return;
                            }
                            selectedFile=selectedFile.getParentFile();
                            File[] fileV = selectedFile.listFiles();
                            List<File> listFileList=new ArrayList<File>();
                            if (fileV!=null){
                                for (int i = 0; i < fileV.length; i++) {
                                    if (fileV[i].isFile()
                                            && (fileV[i].getName().toLowerCase().contains(".mp4")
                                            ||fileV[i].getName().toLowerCase().contains(".3gp")
                                            ||fileV[i].getName().toLowerCase().contains(".rmvb")
                                            ||fileV[i].getName().toLowerCase().contains(".amv")
                                            ||fileV[i].getName().toLowerCase().contains(".avi")
                                            ||fileV[i].getName().toLowerCase().contains(".wma")
                                            || fileV[i].getName().toLowerCase().contains(".rm"))) {
                                        listFileList.add(fileV[i]);
                                    } else if (!fileV[i].isFile()) {
                                        listFileList.add(fileV[i]);
                                    }
                                }
                            }
                            try {
                                Collections.sort(listFileList, comparator);
                            }catch (Exception e){

                            }
                            listFiles=new File[listFileList.size()];
                            for (int i=0 ;i<listFileList.size();i++){
                                listFiles[i]=listFileList.get(i);
                            }
                            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                    listFiles, fileType);
                            fileForChooseListView.setAdapter(adapter);
                        }else{
                            // getVideoParentPath refills videoMapFiles, so folder taps after this
                            // read fresh data.
                            File[] fileVideo=getVideoParentPath();
                            List<File>listFileList=new ArrayList<>();
                            if (fileVideo!=null){
                                for (int i=0 ;i<fileVideo.length;i++){
                                    listFileList.add(fileVideo[i]);
                                }
                            }

                            try {
                                Collections.sort(listFileList, comparator);
                            }catch (Exception e){

                            }
                            listFiles=new File[listFileList.size()];
                            for (int i=0 ;i<listFileList.size();i++){
                                listFiles[i]=listFileList.get(i);
                            }
                            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                    listFiles, fileType);
                            fileForChooseListView.setAdapter(adapter);

                        }


                    }else if (fileType == 2) {
                        // The picture back press follows the same rules with the picture extension
                        // filter.
                        if(Constants.isChromeBook) {
                            File sd=new File(Constants.getSDPath());
                            if (selectedFile!=null&&selectedFile.getAbsolutePath().equals(sd.getAbsolutePath())) {
                                Toast.makeText(
                                        currentContext,
                                        currentContext.getResources().getString(
                                                R.string.emergency_str406), Toast.LENGTH_LONG)
                                        .show();
                                return;
                            }
                            if (selectedFile==null||selectedFile.getParentFile()==null||!selectedFile.getParentFile().exists()) {
                                return;
                            }
                            selectedFile=selectedFile.getParentFile();
                            File[] fileP = selectedFile.listFiles();
                            List<File> listFileList = new ArrayList<File>();
                            if (fileP != null) {
                                for (int i = 0; i < fileP.length; i++) {
                                    if (fileP[i].isFile()
                                            && (fileP[i].getName().toLowerCase().contains(".jpg")
                                            || fileP[i].getName().toLowerCase().contains(".png")
                                            || fileP[i].getName().toLowerCase().contains(".bmp")
                                            || fileP[i].getName().toLowerCase().contains(".jpeg")
                                            || fileP[i].getName().toLowerCase().contains(".gif"))) {
                                        listFileList.add(fileP[i]);
                                    } else if (!fileP[i].isFile()) {
                                        listFileList.add(fileP[i]);
                                    }
                                }
                            }
                            try {
                                Collections.sort(listFileList, comparator);
                            } catch (Exception e) {

                            }
                            listFiles = new File[listFileList.size()];
                            for (int i = 0; i < listFileList.size(); i++) {
                                listFiles[i] = listFileList.get(i);
                            }

                            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                    listFiles, fileType);
                            fileForChooseListView.setAdapter(adapter);
                        }else{
                            // Pictures likewise return to the MediaStore folder list, and
                            // picMapFiles is refreshed.
                            File[] filePicture=getPicParentPath();
                            List<File>listFileList=new ArrayList<>();
                            if (filePicture!=null){
                                for (int i=0 ;i<filePicture.length;i++){
                                    listFileList.add(filePicture[i]);
                                }
                            }

                            try {
                                Collections.sort(listFileList, comparator);
                            }catch (Exception e){

                            }
                            listFiles=new File[listFileList.size()];
                            for (int i=0 ;i<listFileList.size();i++){
                                listFiles[i]=listFileList.get(i);
                            }
                            ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                    listFiles, fileType);
                            fileForChooseListView.setAdapter(adapter);


                        }


                    } else {
                        // Type 3 climbs one level. This branch is reached only when currentFile is
                        // not sdDir, so browsing stays at or below the root.
                        currentFile = currentFile.getParentFile();

                        currentPath = currentFile.getPath();
                        currentPathTextView.setText(currentContext.getResources().getString(R.string.emergency_str403)
                                + currentPath);
                        File[] file = currentFile.listFiles();
                        List<File> listFileList=new ArrayList<File>();
                        // A folder whose listFiles returns null is shown as empty.
                        if (file!=null){
                            for (int i = 0; i < file.length; i++) {
                                listFileList.add(file[i]);
                            }
                        }
                        try {
                            Collections.sort(listFileList, comparator);
                        }catch (Exception e){

                        }
                        listFiles=new File[listFileList.size()];
                        for (int i=0 ;i<listFileList.size();i++){
                            listFiles[i]=listFileList.get(i);
                        }
                        ChooseFileAdapter adapter = new ChooseFileAdapter(currentContext,
                                listFiles, fileType);
                        fileForChooseListView.setAdapter(adapter);
                    }
                }
            }else if(v.getId()==R.id.close_choose_file){
                // Closing clears the same icon cache as a file pick, dismisses the dialog and then
                // reports onCancel.
                LoadVideoImageView.iconMap.clear();
                chooseFileDialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }

            }

        }

    }

    /**
     * The comparator orders the entries newest first by lastModified. When the times are equal it
     * orders by the CharacterParser.getSelling value of the names, ascending. Only the sign of the
     * result matters to Collections.sort.
     */
    private static final Comparator<File> comparator = new Comparator<File>() {

        @Override
        @SuppressLint("DefaultLocale")
        public int compare(File file1, File file2) {

            // 先按修改时间字符串比较，相同时再按名称拼音比较
            int proity = 0;
            try {
                long time1=file1.lastModified();
                long time2=file2.lastModified();
                // The times are compared as decimal strings with file2's first. For example, time1
                // 1600000000000 and time2 1700000000000 give a positive result, so file1, the
                // older one, sorts after file2.
                String a="" + time2;
                String b="" + time1;
                int proity2 = a.compareTo(b);
                Log.i("lujingang","proity2="+proity2+"time1="+time1);
                // A positive result becomes 2 and a negative one becomes -1. The magnitudes are
                // arbitrary; the sign alone decides the order.
                if (proity2 != 0) {
                    if (proity2 > 0) {
                        proity = 2;
                    } else {
                        proity = -1;
                    }

                } else {

                    // On a time tie, the getSelling values of both names are trimmed and
                    // lowercased and then compared, so names sort ascending, giving 1 or -2. Equal
                    // strings leave the result at 0.
                    String ch1 = CharacterParser.getSelling("" + file1.getName()).trim()
                            .toLowerCase();
                    String ch2 = CharacterParser.getSelling("" + file2.getName()).trim()
                            .toLowerCase();
                    int result = ch1.compareTo(ch2);
                    if (result != 0) {
                        if (result > 0) {
                            proity = 1;
                        } else {
                            proity = -2;
                        }
                    }
                }
            }catch (Exception ex){
                Log.i("lujingang","Comparator error="+ex.toString());
            }
            return proity;
        }
    };

    /**
     * getPicParentPath queries MediaStore for every image path and groups the files by parent
     * folder into picMapFiles. It returns each distinct folder once, sorted by the comparator
     * using the folder's own modification time.
     */
    public File[] getPicParentPath(){
        picMapFiles.clear();
        List<String> picParentList=new ArrayList<>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { MediaStore.Images.Media.DATA };
        Cursor cursor = currentContext.getContentResolver().query(mImageUri, projection,null,null,null);

        // With no rows, isAfterLast is already true, so the loop is skipped and an empty array
        // comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            File tipFile=new File(path);
            // The parent's absolute path is the key the item click later looks up. Using the same
            // getAbsolutePath form on both sides keeps the keys matching.
            String parentPath=tipFile.getParentFile().getAbsolutePath();
            if (picMapFiles.get(parentPath)!=null){
                picMapFiles.get(parentPath).add(tipFile);
            }else{
                picMapFiles.put(parentPath,new ArrayList<File>());
                picMapFiles.get(parentPath).add(tipFile);
            }

            picParentList.add(parentPath);
            cursor.moveToNext();
        }
        // A folder is added once per file, so duplicates are removed through a HashSet. For
        // example, three photos in one folder and one in another give four entries and two
        // folders. The set's order is then discarded by the sort.
        HashSet<String> h = new HashSet<String>(picParentList);
        picParentList.clear();
        picParentList.addAll(h);
        File[] picParentfiles=new File[picParentList.size()];
        for (int i=0;i<picParentList.size();i++){
            picParentfiles[i]=new File(picParentList.get(i));
        }
        List<File> listFileList=new ArrayList<File>();
        if (picParentfiles!=null){
            for (int i = 0; i < picParentfiles.length; i++) {
                listFileList.add(picParentfiles[i]);
            }
        }
        try {
            // The sort uses each folder's own lastModified, so folders most recently changed come
            // first.
            Collections.sort(listFileList, comparator);
        }catch (Exception e){

        }
        File[] results=new File[listFileList.size()];
        for (int i=0;i<listFileList.size();i++){
            results[i]=listFileList.get(i);
        }
        return results;
    }

    /**
     * getVideoParentPath works like getPicParentPath, except that it keeps only files with no
     * extension or ending in .3gp or .mp4.
     */
    public File[] getVideoParentPath(){
        videoMapFiles.clear();
        List<String> videoList=new ArrayList<>();
        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { MediaStore.Video.Media.DATA };
        Cursor cursor = currentContext.getContentResolver().query(mImageUri, projection,null,null,null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            File tipFile = new File(path);

            // The lowercased name's last dot starts the extension. For example, "Clip.MP4" gives
            // ".mp4" and is kept, "movie.avi" gives ".avi" and is skipped, and "README" has no
            // dot, so extend is null and it is kept.
            String tail=tipFile.getName().toLowerCase();

            // 没有扩展名时 extend 为 null
            int dotIndex=tail.lastIndexOf(".");
            String extend=dotIndex>=0?tail.substring(dotIndex):null;
            if (extend==null||extend.equals(".3gp")||extend.equals(".mp4")){
                String parentPath=tipFile.getParentFile().getAbsolutePath();
                if (videoMapFiles.get(parentPath)!=null){
                    videoMapFiles.get(parentPath).add(tipFile);
                }else{
                    videoMapFiles.put(parentPath,new ArrayList<File>());
                    videoMapFiles.get(parentPath).add(tipFile);
                }

                // Only kept files add their folder, so folders holding nothing but other formats
                // never appear in the list.
                videoList.add(parentPath);
            }

            cursor.moveToNext();
        }
        HashSet<String> h = new HashSet<String>(videoList);
        videoList.clear();
        videoList.addAll(h);
        File[] videoFiles=new File[videoList.size()];
        for (int i=0;i<videoList.size();i++){
            videoFiles[i]=new File(videoList.get(i));
        }

        List<File> listFileList=new ArrayList<File>();
        if (videoFiles!=null){
            for (int i = 0; i < videoFiles.length; i++) {
                listFileList.add(videoFiles[i]);
            }
        }
        try {
            Collections.sort(listFileList, comparator);
        }catch (Exception e){

        }
        File[] results=new File[listFileList.size()];
        for (int i=0;i<listFileList.size();i++){
            results[i]=listFileList.get(i);
        }

        return results;
    }

    /**
     * getAudioParentPath works like getPicParentPath on MediaStore audio rows. It keeps every row
     * with no extension check and fills audioMapFiles by folder.
     */
    public File[] getAudioParentPath(){
        audioMapFiles.clear();
        List<String> audioList=new ArrayList<>();
        Uri mImageUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { MediaStore.Audio.Media.DATA };
        Cursor cursor = currentContext.getContentResolver().query(mImageUri, projection,null,null,null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            File tipFile=new File(path);
            String parentPath=tipFile.getParentFile().getAbsolutePath();

            if (audioMapFiles.get(parentPath)!=null){
                audioMapFiles.get(parentPath).add(tipFile);
            }else{
                audioMapFiles.put(parentPath,new ArrayList<File>());
                audioMapFiles.get(parentPath).add(tipFile);
            }

            audioList.add(parentPath);
            cursor.moveToNext();
        }
        // Duplicate folder paths collapse through the HashSet before the File array is built and
        // sorted.
        HashSet<String> h = new HashSet<String>(audioList);
        audioList.clear();
        audioList.addAll(h);
        File[] audioFiles=new File[audioList.size()];
        for (int i=0;i<audioList.size();i++){
            audioFiles[i]=new File(audioList.get(i));
        }

        List<File> listFileList=new ArrayList<File>();
        if (audioFiles!=null){
            for (int i = 0; i < audioFiles.length; i++) {
                listFileList.add(audioFiles[i]);
            }
        }
        try {
            Collections.sort(listFileList, comparator);
        }catch (Exception e){

        }
        File[] results=new File[listFileList.size()];
        for (int i=0;i<listFileList.size();i++){
            results[i]=listFileList.get(i);
        }

        return results;
    }

}
