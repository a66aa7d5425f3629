/*
 * Shows a dialog with Download and Cancel buttons for the URL passed in as fileName, with this
 * object listening to both buttons and to a frame titled with that URL. Cancel disposes the dialog
 * and frame and calls exit on the CheckNew given to the constructor. Download asks for a save path
 * in a FileDialog, hands the URL and that path to a DownLoader, then sets a flag so that a later
 * Download click only closes the windows.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;


// ◆◆ 新しいバージョン利用可能表示用ダイアログGUI処理


class DownloadGUI extends WindowAdapter implements ActionListener{
  // 宣言部
  Frame frm;
  /**
   * The same string as the frame title; it is the address handed to DownLoader.
   */
  String downURL;
  Dialog alert;
  /**
   * Becomes true after a download has run, so the next Download click closes the windows instead
   * of asking again.
   */
  boolean oshimai = false;
  CheckNew cn;

  // コンストラクタ
  public DownloadGUI(String fileName, CheckNew lcn){
    this.frm = new Frame(fileName);
    this.frm.addWindowListener(this);
    this.cn = lcn;

    // The dialog's owner is a new, never-shown Frame rather than frm; that owner is what gets
    // disposed after a download.
    this.alert = new Dialog(new Frame(), "新しいバージョンがダウンロード可能です.");
    this.alert.setLayout(new GridLayout(1,2));
    Button downloadbutton =(Button)this.alert.add(new Button("Download"));
    Button cancelbutton =(Button)this.alert.add(new Button("Cancel"));
    downloadbutton.addActionListener(this );    
    cancelbutton.addActionListener(this);
    this.alert.setSize(400,100);
    this.downURL = fileName;
    this.alert.setVisible(true);
  }

  // オーバライドしたメソッド
  public void actionPerformed(ActionEvent e){
    if(e.getActionCommand() == "Cancel"){
      this.alert.dispose();
      this.frm.dispose();
      this.cn.exit();

      try {
       finalize();
      }catch (Exception ee){
        System.out.println(ee);
      }catch (Throwable eee){
        System.out.println(eee);
      }

    }else if(e.getActionCommand() == "OK"){
      this.alert.dispose();
      this.frm.dispose();
      this.cn.exit();

      try {
       finalize();
      }catch (Exception ee){
        System.out.println(ee);
      }catch (Throwable eee){
        System.out.println(eee);
      }

    }else if(e.getActionCommand() == "Download"){
      if(this.oshimai == true){
        this.alert.dispose();
        this.frm.dispose();
      }else{
      FileDialog fd = new FileDialog(this.frm, "保存先を選択してください.", FileDialog.SAVE);
      fd.setVisible(true);
      // A null file name means the save dialog was dismissed, so nothing is downloaded and the
      // flag stays false.
      if(fd.getFile() == null) return;

      DownLoader downLoader = new DownLoader(this.downURL);
      downLoader.getFileSize();
      downLoader.setSavefile(fd.getDirectory()+fd.getFile());
      downLoader.download();

      oshimai = true;
      // Disposes the anonymous owner Frame created in the constructor.
      this.alert.getOwner().dispose();
      fd.dispose(); 
      }
    }
  }
}
