/*
 * Copies a file from a URL to a local path in 8192-byte chunks and reports progress either to an
 * OmatomekunGUI label or to standard output. getFileSize sends a HEAD request and stores the
 * length in fileSize, which download then uses for percentages. setSavefile has to be called
 * before download, since the output path comes from savefile. If getFileSize is never called,
 * fileSize stays -1 and progress is shown without a real percentage.
 */
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 新バージョンのファイルダウンロード用クラス
 */
class DownLoader {

  /** ダウンロードするファイルのURL */
  String url;

  /** 保存先ファイル */
  String savefile;

  /** 進み具合を表示するウィンドウ、無い時はnull */
  OmatomekunGUI gui;

  /** ファイルサイズ（バイト）、分からない時は-1 */
  long fileSize = -1;

  public DownLoader(String url){
    this(url, null);
  }

  public DownLoader(String url, OmatomekunGUI gui){
    this.url = url;
    this.gui = gui;
  }

  /** ファイルサイズをサーバに問い合わせる
    @return ファイルサイズ（バイト）、分からない時は-1
    */
  public long getFileSize(){
    try{
      HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
      conn.setRequestMethod("HEAD");
      // getContentLengthLong gives -1 when the response carries no Content-Length header.
      fileSize = conn.getContentLengthLong();
      conn.disconnect();
    }catch(Exception e){
      fileSize = -1;
    }
    return fileSize;
  }

  /** 保存先ファイル 設定 */
  public void setSavefile(String savefile){
    this.savefile = savefile;
  }

  /** ダウンロード実行
    */
  public void download(){
    try(InputStream in = new URL(url).openStream();
        FileOutputStream out = new FileOutputStream(savefile)){
      byte[] buf = new byte[8192];
      long total = 0;
      // Starting at -2, below any value now can take, makes the first chunk always print, even
      // when the size is unknown and now is -1.
      int percent = -2;
      int n;
      while((n = in.read(buf)) != -1){
        out.write(buf, 0, n);
        total += n;
        // 表示は割合が変わった時だけ。サイズが分からない時は-1のまま一度だけ表示する。
        int now = fileSize > 0 ? (int)(100 * total / fileSize) : -1;
        if(now != percent){
          percent = now;
          show("ダウンロード中 [" + total + "/" + fileSize + "]" + percent + "%");
        }
      }
      show("ダウンロード完了。>> " + savefile);
    }catch(Exception e){
      // Failures opening either stream or during the copy are reported through show, not thrown to
      // the caller.
      show("ダウンロード失敗。" + e);
    }
  }

  /** ウィンドウがあればラベルに、無ければコンソールに表示する */
  void show(String str){
    if(gui != null){
      gui.setString(str);
    }else{
      System.out.println(str);
    }
  }
}
