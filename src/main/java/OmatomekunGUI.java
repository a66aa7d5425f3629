/*
 * Builds and drives an AWT window for combining images from a chosen source directory into one
 * output image. The constructor lays out eight panels, registers this object as the listener for
 * its buttons and text fields, and then loads an OmatomekunConfig and an ImgFileNameServer. Every
 * user action comes back through actionPerformed, which dispatches on the action command string
 * and copies the form state into config before handing config and the file server to Omatomekun. A
 * single alert field holds whichever dialog is open, and the dialog buttons close it through that
 * shared reference.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OmatomekunGUI extends WindowAdapter implements ActionListener{
    Frame frm;
    /**
     * Passed to CheckNew when checking for updates; the frame title repeats it as literal text.
     */
    double version=2.4;
    Label lb;
    /**
     * Overwritten by every dialog method, so the OK, ok and cancel handlers always dispose the
     * owner of the most recently opened dialog.
     */
    Dialog alert;
    Checkbox jpg,tif,bmp,gif,png;
    Checkbox tateyoko,logo,hinshitu,name;
    Label srcLabel,outLabel,yosouSize;
    Choice outFormat;
    String srcDir;
    TextField tate,yoko,lines;
    /**
     * Static and shared with SelectImageGUI and Omatomekun, which receive the same instance.
     */
    static ImgFileNameServer fs;
    OmatomekunConfig config;
    /**
     * File count returned by the scan after a directory is picked, shown in the status label.
     */
    int NOF;
    /**
     * Set by downloadDialg and read later by the download branch of actionPerformed.
     */
    String downURL;
    CheckNew cn;
    /**
     * After one download has started, pressing download again only closes the dialog.
     */
    boolean downed = false;

    public static void main(String[] args) {
        new OmatomekunGUI();
    }
    public OmatomekunGUI(){
        super();
        frm=new Frame("Omatomekun 2.4");
        frm.setSize(300, 300);
        // Eight rows, one for each of the components added to frm further down, in that order.
        frm.setLayout(new GridLayout(8,1));

        //レイアウト
        Container acpane=new Panel(), spane=new Panel(), lpane=new Panel(), srcpane=new Panel(), fpane=new Panel(),spane2=new Panel(),formatpane=new Panel();
        acpane.setLayout(new GridLayout(1,2));
        spane.setLayout(new GridLayout(1,1));
        lpane.setLayout(new GridLayout(1,1));
        srcpane.setLayout(new GridLayout(1,1));
        fpane.setLayout(new GridLayout(1,1));

        //ボタン類
        Button dbutton=new Button("ディレクトリ選択"), abutton=new Button("画像合成開始"), sbutton=new Button("画像を選択"), cbutton = new Button("新バージョンをチェックする");

        acpane.add(dbutton);acpane.add(abutton);
	                spane.add(sbutton);

	        lb=new Label("GPL, (c)2006 exampleauthor, アイコン製作exampledesigner氏");
        lpane.add(lb).setSize(300,50);

        // Default output cell size: width 340, height 240, read again when composition starts.
        yoko = new TextField("340");
	        tate = new TextField("240");

        //画像フォーマット選択チェックボックス
        jpg = new Checkbox("jpeg", true);
        gif = new Checkbox("gif", true);
        png = new Checkbox("png",true);
        bmp = new Checkbox("bmp", true);
        logo = new Checkbox("OmatomeLogoを挿入", false);

        srcLabel=(Label)srcpane.add(new Label());
        srcLabel.setText("選択：");srcpane.add(jpg);srcpane.add(png);srcpane.add(gif);srcpane.add(bmp);
        spane2.add(new Label("サイズ"));
        spane2.add(yoko);spane2.add(tate);
        // The column count text "05" parses to 5.
        spane2.add(new Label(" 列数")); lines = new TextField("05");spane2.add(lines);
        hinshitu = new Checkbox("品質",true);
        fpane.add(logo);

        outFormat = new Choice();
        outFormat.add("jpg");
        outFormat.add("png");
        tateyoko = new Checkbox("縦横比維持", false);
        formatpane.add(tateyoko);formatpane.add(new Label("出力形式選択："));formatpane.add(outFormat);
        name = new Checkbox("ファイル名を入れる",false);
        fpane.add(name);

      //ボタンにｌｉｓｔｅｎｅｒ追加
        dbutton.addActionListener(this);
        abutton.addActionListener(this);
        sbutton.addActionListener(this);
        lines.addActionListener(this);
        tate.addActionListener(this);
        yoko.addActionListener(this);
        cbutton.addActionListener(this);

        frm.add(acpane);
        frm.add(spane);
        frm.add(lpane);
        frm.add(spane2);
        frm.add(srcpane);
        frm.add(fpane);
        frm.add(formatpane);
        frm.add(cbutton);

        frm.setVisible(true);
        frm.addWindowListener(this);

        //コンフィグファイルの読み込み
        config = new OmatomekunConfig();
        // Config is loaded only after the frame is visible, and the file server then does its
        // first scan from it.
        config.init();
        fs = new ImgFileNameServer();
        fs.ImgFileNameServer(config);

    }

    public void setString(String newLabel){
        lb.setText(newLabel);
    }

    public void mouseClicked(MouseEvent e){
        System.out.println("mouseClicked");
    }
    public void actionPerformed(ActionEvent e){
	       // Dialog buttons are labelled "cancel", "download", "OK" and "ok", so they reach this
	       // method just like the main buttons do.
	       if(e.getActionCommand()=="cancel"){
		 alert.getOwner().dispose();
		 return;
	     }else if(e.getActionCommand()=="download"){
	         if(downed){
	             alert.getOwner().dispose();
	         }else{

	         alert.getOwner().dispose();

	         //ダウンローダを作って走らせる。
	         FileDialog downdir = new FileDialog(frm,"保存先を選択してください.",FileDialog.SAVE);
	         downdir.setFile("omatome.zip");
	         downdir.setVisible(true);
	         // A cancelled save dialog leaves getFile null, so nothing is downloaded.
	         if(downdir.getFile() == null) return;
	         lb.setText("ダウンロード中");
	         // The steps run in order: look up the size, set the target path, then download.
	         DownLoader dl = new DownLoader(downURL, this);
	         dl.getFileSize();
	         dl.setSavefile(downdir.getDirectory() + downdir.getFile());
	         dl.download();
	         downed = true;
	         downdir.dispose();
	         }
	     }else if(e.getActionCommand()=="新バージョンをチェックする"){
	         cn = new CheckNew(version);
	         cn.versionCheck("http://updates.example/omatomekun/koushin.txt",this);
        }

        //画像選択
        if(e.getActionCommand()=="画像を選択"){
            // Image selection needs a source directory in config first.
            if(config.getSrcDir()==""){
                errorDlg("先にディレクトリを選択してください！");
                return;
            }else{
                setString("画像選択モードに移行します！");
                new SelectImageGUI(config, fs ,this);
                return;
            }
        }
	if(e.getActionCommand()=="縦横比維持"){
	    int expand = 2 * Integer.valueOf(yoko.getText()).intValue();
		yoko.setText(expand+"");
	    }



        //対象ファイルセレクター
        if(e.getActionCommand()=="ディレクトリ選択"){
	               // Picking a directory rescans the files using the current format checkboxes,
	               // which are stored in config as 1 or 0.
	               FileDialog sd = new FileDialog(frm,"ソースディレクトリを選択",FileDialog.LOAD);
                sd.setVisible(true);
                if(sd.getDirectory() == null) return;

                srcDir=sd.getDirectory();
                config.setSrcDir(srcDir);

            //checkBoxに応じて対象画像フォーマットのフィルタリング
            if(gif.getState())config.setGif(1);
            else config.setGif(0);
            if(png.getState())config.setPng(1);
            else config.setPng(0);
            if(jpg.getState())config.setJpeg(1);
            else config.setJpeg(0);
            if(bmp.getState())config.setBmp(1);
            else config.setBmp(0);
                NOF = fs.ImgFileNameServer(config);

                lb.setText(NOF+"files:"+srcDir);

                //対象ファイル選択をリセット
                config.setSentaku(0);
                fs.resetConfig(config);

        }

        //ダイアログを閉じる
        if(e.getActionCommand()=="OK"){
            alert.getOwner().dispose();
            return;
        }
        if(e.getActionCommand()=="ok"){
            alert.getOwner().dispose();
            return;
        }
        if(e.getActionCommand()=="cancel"){
            alert.getOwner().dispose();
            return;
        }

        //合成開始実行
        if(e.getActionCommand()=="画像合成開始"){

            // Starting composition copies every form value into config; invalid sizes fall back to
            // defaults.
            config.setSrcDir(srcDir);

            // A height of 1 or less becomes 240.
            if(Integer.valueOf(tate.getText()).intValue()>1){
                   config.setTate(Integer.valueOf(tate.getText()));
            }else config.setTate(240);

            // With keep-aspect checked the width is doubled, so 340 becomes 680; below 2 the
            // fallback is 640 with it and 320 without.
            if(Integer.valueOf(yoko.getText()).intValue()>1){
	               if(tateyoko.getState() == true){
	                   config.setYoko(2*Integer.valueOf(yoko.getText()).intValue());
	               }else{
	                config.setYoko(Integer.valueOf(yoko.getText()));
		         }
            }else{
		           if(tateyoko.getState() == true){
	                config.setYoko(640);
		           }else{
		               config.setYoko(320);
		           }
	       }
            // Zero or negative column counts fall back to 5.
            if(Integer.valueOf(lines.getText()).intValue()>0){
                config.setLines(Integer.valueOf(lines.getText()));
            }else config.setLines(5);

	       if(gif.getState())config.setGif(1);
            else config.setGif(0);
            if(png.getState())config.setPng(1);
            else config.setPng(0);
            if(jpg.getState())config.setJpeg(1);
            else config.setJpeg(0);
            if(bmp.getState())config.setBmp(1);
            else config.setBmp(0);


            //画像指定が一つもされていない場合には先へ行かせない
            if( (jpg.getState() || png.getState() || gif.getState() ||bmp.getState())){
                  }

            else{return;}

            //ロゴマーク挿入オプションチェック
            if(logo.getState()) config.setLogo(1);
            else config.setLogo(0);

            //ファイル名表示オプションチェック
            if(name.getState()) config.setName(1);
            else config.setName(0);

            config.setOutFormat(outFormat.getSelectedItem());

            if(tateyoko.getState()) config.setTateYoko(1);
            else config.setTateYoko(0);

            //品質オプションチェック
            String infoStr = "保存先選択：jpegでの推定(最大で)";
            String mes;
            if(hinshitu.getState()){
                config.setHinshitu(1);
                mes = "品質重視で処理します。"+infoStr;

            }else{
                config.setHinshitu(0);
                mes = "速度重視で処理します。"+infoStr;
            }

             //保存場所選択FileDialog起動
                FileDialog targetDlg = new FileDialog(frm,mes+(int)(0.00028 * ( (double)config.getTate()*config.getYoko()) * (fs.getSelectedImgFileNumber()+config.getLines()) )  +"KB"  ,FileDialog.SAVE);
                targetDlg.setVisible(true);

	        String tgfl = targetDlg.getFile();
	        System.out.println(tgfl);
	        try{
		           // A dot four or five characters from the end counts as an extension, so
		           // "out.jpg" is kept. "out" is too short, charAt throws, and the catch appends
		           // ".jpg" or ".png".
		           if(tgfl.charAt(tgfl.length()-4)=='.' || tgfl.charAt(tgfl.length()-5) =='.' ); //拡張子あり
		           else{
		               tgfl = tgfl + "." + outFormat.getSelectedItem();
		           }
}catch(Exception ex){tgfl = tgfl + "." + outFormat.getSelectedItem();}
	        //Configの出力ファイルにセット
            config.setOutFile(targetDlg.getDirectory()+tgfl);


            try{
                // When the save dialog was cancelled, getFile is null, this line throws, and the
                // catch returns before composition.
                if(targetDlg.getFile().length()<1){System.out.println(targetDlg.getFile().length());return;}

                }catch(Exception ex){
                return;
            }

            // Omatomekun is given config and the file server first; omatomechu then runs the job
            // and reports back through this object.
            Omatomekun.Omatomekun(config, fs);
            try{

            Omatomekun.omatomechu(this);
            }catch (Exception ex){
                  // Any exception from the job is shown in the scrollable error dialog, with a
                  // hint to raise the heap limit.
                  errorDlg("エラー発生。恐らくjava規定メモリ不足です。\n回避するためにはファイルの数を減らすか、コマンドラインでjarファイルのあるフォルダまで移動後\njava -Xmx512m -jar Omatomekun.jarと入力してください。\nメモリ確保量を増やすことが出来ます。コード-4\nエラー詳細："+ex);
              }
        }else if(e.getActionCommand()==("品質")){
            hinshituCK();
        }
    }


    /**
     * This listener is also attached to dialogs, so closing the main frame or one of those dialogs
     * ends the JVM.
     */
    public void windowClosing(WindowEvent e){
        System.exit(0);
    }

    /**
     * Builds a two-row dialog, a message and an OK button, that is owned by its own hidden frame.
     */
    private void waring(){
              alert=new Dialog(new Frame(),"エラー発生！");
        alert.setLayout(new GridLayout(2,1));
        alert.add(new Label(  "dat"+"ファイルが選択されていません。"+tif.getState() ));
        ((Button)alert.add(new Button("OK"))).addActionListener(this);
        alert.setSize(300,150);
        alert.setVisible(true);
        alert.addWindowListener(this);
    }

    /**
     * Explains that quality mode is slower, and also shrinks the main frame to 261×148.
     */
    private void hinshituCK(){
        alert=new Dialog(new Frame(),"処理速度について");
        alert.setLayout(new GridLayout(2,1));
        alert.add(new Label(  "拡大縮小時に品質を重視するため時間がかかります。" ));
        ((Button)alert.add(new Button("OK"))).addActionListener(this);
        alert.setSize(200,100);
        alert.setVisible(true);
        frm.setSize(261,148);
        alert.addWindowListener(this);

    }

      //エラーダイアログ
    public void errorDlg(String stat){
        alert=new Dialog(new Frame(),"エラー発生！");
        alert.setLayout(new GridLayout(2,1));
        alert.add(new TextArea(stat));
        ((Button)alert.add(new Button("OK"))).addActionListener(this);
        alert.setSize(400,600);
        alert.setVisible(true);
    }

    /**
     * The URL is saved only after the dialog is shown; the download branch reads it when the user
     * presses download.
     */
    public void downloadDialg(String downURL){
        alert =new Dialog(new Frame(),"新しいバージョンがあります");
        alert.setLayout(new GridLayout(1,2));
        Button cancel,download;
        download = (Button)alert.add(new Button("download"));
        download.addActionListener(this);
        cancel = (Button)alert.add(new Button("cancel"));
        cancel.addActionListener(this);
        alert.setSize(400,200);
        alert.setVisible(true);
        this.downURL = downURL;
    }

    /**
     * The "ok" button is handled by the same dismiss branch as "OK".
     */
    public void notdownloadDialg(String downURL){
        alert =new Dialog(new Frame(),"最新のバージョンです");
        alert.setLayout(new GridLayout(2,1));
        alert.add(new Label("最新のバージョンです"));
        Button ok;
        ok = (Button)alert.add(new Button("ok"));
        ok.addActionListener(this);
        alert.setSize(400,200);
        ok.addActionListener(this);
        alert.setVisible(true);
    }
}
