/*
 * Reads a two-line update file from a URL, compares its first line as a number with the running
 * version, and routes the outcome either to dialogs on an OmatomekunGUI (versionCheck) or, when
 * run on its own, to a DownloadGUI or the console (main). readKoushin is the shared reader, and
 * both callers parse its first element and pass its second on.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/** 新バージョン確認用クラス
 */
class CheckNew {

  /** 実行中のバージョン */
  double version;

  public CheckNew(double version){
    this.version = version;
  }

  /** 更新情報ファイル(koushin.txt)の読み込み
    1行目は最新バージョン番号、2行目はダウンロードURL
    @param url 更新情報ファイルのURL
    @return [0]最新バージョン番号 [1]ダウンロードURL
    */
  String[] readKoushin(String url) throws Exception {
    BufferedReader br = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
    // Each line is trimmed so trailing spaces or a carriage return do not break the number parse;
    // a file with fewer than two lines makes readLine return null, and the trim then throws into
    // the caller's catch.
    String[] koushin = {br.readLine().trim(), br.readLine().trim()};
    br.close();
    return koushin;
  }

  /** 新バージョンの確認
    @param url 更新情報ファイルのURL
    @param gui OmatomekunGUI
    */
  public void versionCheck(String url, OmatomekunGUI gui){
    try{
      String[] koushin = readKoushin(url);
      // Only a strictly greater number counts as new: a listed 2.5 against a running 2.4 opens the
      // download dialog, while an equal 2.4 takes the else branch.
      if(Double.parseDouble(koushin[0]) > version){
        gui.downloadDialg(koushin[1]);
      }else{
        gui.notdownloadDialg(koushin[1]);
      }
    }catch(Exception e){
      // Network errors, a missing file and an unparsable version number all end here.
      gui.errorDlg("新バージョンの確認に失敗しました。\n" + url + "\nエラー詳細：" + e);
    }
  }

  /** 単体で確認した時の終了処理
    */
  public void exit(){
    System.exit(0);
  }

  /** メインメソッド（テスト用）
    */
  public static void main(String args[]){
    CheckNew cn = new CheckNew(2.4);
    try{
      String[] koushin = cn.readKoushin("http://updates.example/omatomekun/koushin.txt");
      if(Double.parseDouble(koushin[0]) > cn.version){
        new DownloadGUI(koushin[1], cn);
        // Returning skips exit(), so the JVM keeps running while the download window is open.
        return;
      }
      System.out.println("最新のバージョンです");
    }catch(Exception e){
      System.out.println("新バージョンの確認に失敗しました。" + e);
    }
    cn.exit();
  }
}
