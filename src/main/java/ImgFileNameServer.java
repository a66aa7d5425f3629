/*
 * Keeps one shared static list of image file names found in a config's source folder, with a
 * parallel array of selection numbers. ImgFileNameServer(om) or resetConfig(om) must run first:
 * they fill both arrays and the count that every getter reads. A file qualifies when an enabled
 * extension appears anywhere after its first character. When the stored config has selection on,
 * setImgFileSelect stores 1-based order numbers and getImgSelFileName finds files by that number;
 * otherwise lookups go by list position.
 */
import java.io.File;

/** 指定フォルダ内にある画像ファイル名一覧出力用クラス
 */
public class ImgFileNameServer {

  /** 取得した画像ファイル数 */
  static int numberOfImgFiles = 0;

  /** 取得した画像ファイル名一覧 */
  static String[] imgFiles;

  /** 取得した画像ファイル選択番号一覧 */
  static int[] imgFilesSelect;

  /** 取得した画像ファイル格納用フォルダ */
  static String fol;

  /** オマトメ君コンフィグ */
  static OmatomekunConfig om;

  /** 画像ファイル一覧取得
    @param om OmatomekunConfig
    @return 取得した画像ファイル数
    */
  public static int ImgFileNameServer(OmatomekunConfig om){
    // Kept for the later selection checks; resetConfig does not change this field.
    ImgFileNameServer.om = om;      // OmatomekunConfigのコピー
    File dir=new File(om.getSrcDir());
    fol = om.getSrcDir();
    // list() returns null for a missing folder or one that is not a directory; that counts as no
    // files.
    String[] files = dir.list();      // Targetフォルダ内のファイルを取得
    // list() returns null for a missing folder or a non-directory, which counts as zero files.
    if(files == null) files = new String[0];
    // Both arrays are sized to every directory entry, but only the first numberOfImgFiles slots
    // are filled; the rest stay null or 0.
    imgFiles = new String[files.length];
    imgFilesSelect = new int[files.length];
    numberOfImgFiles = 0;
    // Matching uses indexOf greater than 0, so "a.jpg.bak" passes with JPEG on while a bare ".png"
    // does not.
    for(int i=0; i<files.length; i++){
      // ファイル種別の選択をオマトメ君コンフィグに応じて判定し、ファイル一覧として出力
      if(
          (((files[i].indexOf(".jpg", 0)>0) || (files[i].indexOf(".jpeg", 0)>0) || (files[i].indexOf(".JPG", 0)>0) || (files[i].indexOf(".JPEG", 0)>0)) && (om.getJpeg()==1))||
          (((files[i].indexOf(".tif", 0)>0) || (files[i].indexOf(".tiff", 0)>0) || (files[i].indexOf(".TIF", 0)>0) || (files[i].indexOf(".TIFF", 0)>0)) && (om.getTiff()==1))||
          (((files[i].indexOf(".bmp", 0)>0) || (files[i].indexOf(".BMP", 0)>0)) && (om.getBmp()==1))||
          (((files[i].indexOf(".png", 0)>0) || (files[i].indexOf(".PNG", 0)>0)) && (om.getPng()==1))||
          (((files[i].indexOf(".gif", 0)>0) || (files[i].indexOf(".GIF", 0)>0)) && (om.getGif()==1))){
        imgFiles[numberOfImgFiles] = files[i];
        // Every file starts unselected, so a rescan clears earlier selections.
        imgFilesSelect[numberOfImgFiles] = 0;
        numberOfImgFiles++;
      }
    }
    System.out.println(numberOfImgFiles+"個のファイルを取得。");
    return numberOfImgFiles;
  }

  /** コンフィグ再設定
    @param om OmatomekunConfig
    @return 取得した画像ファイル数
    */
  public static int resetConfig(OmatomekunConfig om){
    File dir=new File(om.getSrcDir());
    fol = om.getSrcDir();
    // Same scan as ImgFileNameServer, but om is not stored, so selection checks keep using the
    // config stored there.
    String[] files = dir.list();
    if(files == null) files = new String[0];
    imgFiles = new String[files.length];
    imgFilesSelect = new int[files.length];
    numberOfImgFiles = 0;
    for(int i=0; i<files.length; i++){
      // ファイル種別の選択をオマトメ君コンフィグに応じて判定し、ファイル一覧として出力
      if(
          (((files[i].indexOf(".jpg", 0)>0) || (files[i].indexOf(".jpeg", 0)>0) || (files[i].indexOf(".JPG", 0)>0) || (files[i].indexOf(".JPEG", 0)>0)) && (om.getJpeg()==1))||
          (((files[i].indexOf(".tif", 0)>0) || (files[i].indexOf(".tiff", 0)>0) || (files[i].indexOf(".TIF", 0)>0) || (files[i].indexOf(".TIFF", 0)>0)) && (om.getTiff()==1))||
          (((files[i].indexOf(".bmp", 0)>0) || (files[i].indexOf(".BMP", 0)>0)) && (om.getBmp()==1))||
          (((files[i].indexOf(".png", 0)>0) || (files[i].indexOf(".PNG", 0)>0)) && (om.getPng()==1))||
          (((files[i].indexOf(".gif", 0)>0) || (files[i].indexOf(".GIF", 0)>0)) && (om.getGif()==1))){
        imgFiles[numberOfImgFiles] = files[i];
        imgFilesSelect[numberOfImgFiles] = 0;
        numberOfImgFiles++;
      }
    }
    System.out.println(numberOfImgFiles+"個のファイルを取得。");
    return numberOfImgFiles;
  }

  /** 画像ファイル名文字列取得
    @param nFiles 選択画像番号
    */
  public static String getImgFileName(int nFiles){
    // Any index at or past the count gives an empty string.
    if(nFiles>=numberOfImgFiles){
      return "";
    }else{
      // fol and the name are joined with no separator, so "/pics/" and "a.jpg" give "/pics/a.jpg";
      // fol "." gives just "a.jpg".
      if(!fol.equals(".")){     // カレント以外の場合、フルパスに補正
        return fol + imgFiles[nFiles];
      }else{
        return imgFiles[nFiles];
      }
    }
  }

  /** 選択画像ファイル名文字列取得
    @param nFiles 選択画像番号
    */
  public static String getImgSelFileName(int nFiles){
    if(nFiles>=numberOfImgFiles){
      return "";
    }
    if(om.getSentaku()==0){   // 画像選択無しの場合
      if(nFiles>=numberOfImgFiles){
        return "";
      }else{
        if(!fol.equals(".")){     // カレント以外の場合、フルパスに補正
          return fol + imgFiles[nFiles];
        }else{
          return imgFiles[nFiles];
        }
      }
    }else{
      // Looks for the entry whose selection number is nFiles+1; for nFiles 2 it finds the file
      // marked 3.
      int fileIndex = 0;   // 検索するファイル番号の初期化
      while(fileIndex < numberOfImgFiles){
        if(imgFilesSelect[fileIndex] == (nFiles+1)){
          break;
        }
        fileIndex++;
      }
      // No file carries that number, so the result is empty.
      if(fileIndex == numberOfImgFiles){
        return "";
      }
      if(!fol.equals(".")){     // カレント以外の場合、フルパスに補正
        return fol + imgFiles[fileIndex];
      }else{
        return imgFiles[fileIndex];
      }
    }
  }

  /** 画像ファイル名文字列のみ取得
    @param nFiles 選択画像番号
    */
  public static String getImgOnlyFileName(int nFiles){
    if(nFiles>=numberOfImgFiles){
      return "";
    }else{
      return imgFiles[nFiles];
    }
  }

  /** 取得した画像ファイル数
    @param nFiles 未使用
    */
  public static int getNumberOfImgFiles(int nFiles){
    // The argument is ignored.
    return numberOfImgFiles;
  }

  /** 選択された画像ファイル数取得
    @param nFiles 未使用
    */
  public static int getNumberOfSelImgFiles(int nFiles){
    if(om.getSentaku()==0){   // 画像選択無しの場合
      return numberOfImgFiles;
    }else{
      // Counts only entries whose selection number is above zero.
      return getSelectedImgFileNumber();
    }
  }

  /** 取得した画像ファイル格納用フォルダ名取得
    */
  public static String getImgFilePath(){
    return fol;
  }


  /** 選択した画像ファイル設定
    @param file 選択ファイルナンバー
    @param sel 選択番号
    */
  public static void setImgFileSelect(int file, int sel){
    // Zero means unselected and any positive value selected; the order lookup expects numbers 1,
    // 2, 3 and so on.
    imgFilesSelect[file] = sel;
  }

  /** 非選択状態画像ファイル設定
    @param file 選択ファイルナンバー
    */
  public static void setImgUnFileSelect(int file){
    imgFilesSelect[file] = 0;
  }

  /** 選択の画像ファイルを取得
    @return 選択の画像ファイル数
    */
  public static int getSelectedImgFileNumber(){
    int sfNumber = 0;
    for(int i=0 ; i<numberOfImgFiles ; i++){
      if(imgFilesSelect[i] > 0){
        sfNumber++;
      }
    }
    return sfNumber;
  }

  /** ファイル一覧取得
    @return ファイル一覧
    */
  public static String[] getFileNameArray(){
    // Returns the array itself, including the unused null slots past the count.
    return imgFiles;
  }

  /** メインメソッド（テスト用）
    */
  public static void main(String args[]){ 
    OmatomekunConfig om = new OmatomekunConfig();
    om.init();
    // A root folder of "/" is prefixed to each name, giving full paths such as "/a.png".
    om.setSrcDir("/");
    ImgFileNameServer.ImgFileNameServer(om);
  }

}
