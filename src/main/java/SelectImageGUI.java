/*
 * Builds a window where the user moves image file names from a left list of all files into a right
 * list that sets their loading order, then commits that choice. The arrays listSel, list2Sel and
 * listDataSelected are all sized to the file count from ImgFileNameServer and hold the shared
 * state. listSel flags which files have been moved, list2Sel holds the moved files' indices in
 * order with -1 for empty slots, and listDataSelected is the text the right list shows. Button
 * presses go to actionPerformed, which updates these arrays and passes the order to fs. On ok or
 * cancel it reports to om and config and closes the window.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;

public class SelectImageGUI extends JFrame implements ActionListener {
	Dialog alert; 
	static Label nedanLabel;
	JList list;
	JList list2;
	/**
	 * One flag per file: 1 once the file has been moved to the right list, 0 otherwise. The cell
	 * renderer reads it to gray out moved entries.
	 */
	int listSel[];
	/**
	 * Slots of the right list in order. Each holds a file index into listData, or -1 when empty,
	 * and used slots are kept at the front.
	 */
	int list2Sel[];
	/**
	 * Count of used slots in list2Sel, so it is also the index of the next free slot.
	 */
	int NOS; /*NumberOfSelected*/
	Image img;
	/**
	 * Static, so each new window replaces the references held by any earlier one.
	 */
	static ImgFileNameServer fs;
	String listData[];
	String listDataSelected[];
	static OmatomekunGUI om; /*GUIのインスタンスを参照する。*/
	static OmatomekunConfig  config; /*設定を保持する*/

	public static void main(String[] args) {
	}

	/**
	 * Stores the collaborators, lays out the two lists with the move buttons between them and the
	 * preview, ok and cancel buttons below, shows the window, and then opens the notice dialog.
	 */
	SelectImageGUI(OmatomekunConfig config,ImgFileNameServer fs2, OmatomekunGUI om2) {
		SelectImageGUI.fs = fs2;
		SelectImageGUI.om = om2;
		SelectImageGUI.config = config;

		Container myPane = new JPanel();

		/* フレームの属性 */
		setTitle("画像ファイルを選択します。");
		setSize(640, 550);

		/* 変数定義 */
		NOS = 0; /*NumberOfSelected*/
		listData = ImgFileNameServer.getFileNameArray();
		listSel = new int[ImgFileNameServer.getFileNameArray().length];
		for(int i=0; (ImgFileNameServer.getFileNameArray()).length>i ; i++) {
	listSel[i] = 0;
		}
		// Every right-list slot starts with the same placeholder text. The first move rewrites
		// every slot, giving a file name to used slots and an empty string to the rest.
		listDataSelected = new String[ImgFileNameServer.getFileNameArray().length];
		for(int i=0; (ImgFileNameServer.getFileNameArray()).length>i ; i++) {
	listDataSelected[i] = "選択済みファイルリスト";
		}
		// -1 marks every slot as empty at the start.
		list2Sel = new int[ImgFileNameServer.getFileNameArray().length];
		for(int i=0; (ImgFileNameServer.getFileNameArray()).length>i ; i++) {
	list2Sel[i] = -1;
		}

		/* JListのインスタンスを生成 */
		list = new JList();
		list.setListData(listData);
		// The renderer applies only to the left list, where it reads listSel.
		list.setCellRenderer(new MyCellRenderer());

		list2 = new JList();
		list2.setListData(listDataSelected);

		/* JScrollPaneを作成しJListをビューに登録する */
		JScrollPane pane = new JScrollPane();
		pane.getViewport().setView(list);

		JScrollPane pane2 = new JScrollPane();
		pane2.getViewport().setView(list2);

		/*メインのレイアウトを指定します*/
		BorderLayout lm = new BorderLayout();
		myPane.setLayout(lm);
		lm.setHgap(2);
		lm.setVgap(5);

		/*ボタンパネルのレイアウトを指定します*/
		Container myPane2 = new JPanel();
		myPane2.setLayout(new GridLayout(3,1));
		Button b1, b2, b3;
		b1 = new Button("←");
		b2 = new Button("ー");
		b3 = new Button("→");
		// Added in this order, the grid shows → on top and ← at the bottom.
		myPane2.add(b3);
		myPane2.add(b2);
		myPane2.add(b1);
        
		pane.setPreferredSize(new Dimension(250,280-40));
		pane2.setPreferredSize(new Dimension(250,280-40));

		/*リストパネルを作成します*/
		Container myPane3 = new JPanel();
		myPane3.add(pane);myPane3.add(myPane2);myPane3.add(pane2);
		myPane.add(myPane3, BorderLayout.PAGE_START);
		
		/*ボタンパネル２を作成します*/
		Container myPane4 = new JPanel();
		Button b4 = new Button("ok");
		Button b5 = new Button("cancel");
		Button b6 = new Button("今選択している画像を見る");
		myPane4.add(b6);myPane4.add(b4);myPane4.add(b5);
		myPane.add(myPane4, BorderLayout.PAGE_END);
		

		/* レイアウト部品をフレームに追加する */
		getContentPane().add(myPane);

		/* フレームを表示 */
		setVisible(true);
		/*リスナーを登録する*/
		b1.addActionListener(this);b3.addActionListener(this);
		b6.addActionListener(this);b5.addActionListener(this);b4.addActionListener(this);
		
		/* リストにデータを入れる */
		list.setListData(listData);
		list2.setListData(listDataSelected);

		/* waringを発動 */
		waring();
	}

	/* ActionListenerインタフェースのメソッド(ボタンが押されたときに実行される) */
	public void actionPerformed(ActionEvent e) { 
		// Loads the file for the first selected left-list row, and repaint lets paint draw it
		// below the lists.
		if(e.getActionCommand() == "今選択している画像を見る" && list.getSelectedIndex() >= 0) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			img = tk.getImage(ImgFileNameServer.getImgFileName(list.getSelectedIndex()));
			repaint();
		}
		if(e.getActionCommand()=="→"){
			// Each selected left row not yet moved is flagged, appended at slot NOS and given load
			// order NOS+1 in fs. Rows already moved are skipped, so no file enters the right list
			// twice.
			for(int i=0; list.getSelectedIndices().length>i ; i++) {
				if(listSel[list.getSelectedIndices()[i]]==0){
					listSel[list.getSelectedIndices()[i]]=1;
					list2Sel[NOS] = list.getSelectedIndices()[i];
					fs.setImgFileSelect(list.getSelectedIndices()[i],NOS+1);
					NOS++;
				}
			}
			/* リストを更新する */
			for(int i=0;listSel.length>i; i++){
				if(list2Sel[i] != -1) {listDataSelected[i]=listData[list2Sel[i]];}else{listDataSelected[i]="";}
			}
			list.setListData(listData);
			list2.setListData(listDataSelected);
		}
		if(e.getActionCommand() == "←"){
			for(int i=0 ; list2.getSelectedIndices().length > i ; i++ ) {
				// A selected right row is released only if its slot holds a file, so empty slots
				// are ignored. Releasing clears the flag, tells fs the file is unselected and
				// empties the slot.
				if( list2Sel[ list2.getSelectedIndices()[i] ] >= 0){
					if(listSel[list2Sel[ list2.getSelectedIndices()[i] ]]==1){
						listSel[list2Sel[ list2.getSelectedIndices()[i] ]]=0;
						fs.setImgUnFileSelect(list2Sel[ list2.getSelectedIndices()[i] ]);
						list2Sel[list2.getSelectedIndices()[i]]=-1;
						NOS--;
					}
				}
			}
			/*list2Selの配列を前につめる処理*/
			int kara=0;
			int j;
			for(j=0; j<list2Sel.length; j++){
	list2Sel[j-kara] = list2Sel[j];
	if(list2Sel[j]==-1){kara++;}
			}	
			for(int i=0; i<kara; i++){
				list2Sel[j-kara+i]=-1;
			}
			/*リストを更新する*/
			for(int i=0;listSel.length>i; i++){
				if(list2Sel[i] != -1) {listDataSelected[i]=listData[list2Sel[i]];}else{listDataSelected[i]="";}
			}
			list.setListData(listData);
			list2.setListData(listDataSelected);

		}
		// fs is reset and then given each used slot's file with load order slot+1. The stored
		// order therefore matches the compacted right list, not the numbers set during moves.
		if(e.getActionCommand()=="ok") {
			/*一旦全てのファイルを未選択にする*/
			for(int i=0; listSel.length>i ; i++) {
				fs.setImgUnFileSelect(i);
			}
			/*選択したファイルの読み込み順とそのときのファイル名をセットする*/
			if(list2Sel[0]>=0) fs.setImgFileSelect(list2Sel[0],1);
			for(int i=1;list2Sel.length>i; i++) {
				if(list2Sel[i]>=0){
					fs.setImgFileSelect(list2Sel[i],i+1);
					System.out.println(list2Sel[i] + "," + i + "＼br");
				}
			}
			/*ラベルを変える*/
			om.setString(fs.getSelectedImgFileNumber()+"個の画像を選択しました。");
			/*選択したことを記録する*/
			config.setSentaku(1);
			/*ウィンドウを閉じる*/
			dispose();
		}
		// Clears every selection in fs and records 0 in config instead of 1.
		if(e.getActionCommand()=="cancel") {
			/*全ての画像のステータスをnot selectedにする*/
			for(int i=0; listSel.length>i ; i++) {
				fs.setImgUnFileSelect(i);
			}
			/*ラベルを変える*/
			om.setString("フォルダの全ての画像を合成します。");
			/*選択していないことを記録する*/
			config.setSentaku(0);
			/*ウィンドウを閉じる*/
			dispose();
		}
		// Button of the notice dialog. Disposing the dialog's owner frame also disposes the dialog
		// it owns.
		if(e.getActionCommand()=="了解") {
			list.setListData(listData);list2.setListData(listDataSelected);
			alert.getOwner().dispose();
		}
		if(e.getActionCommand()=="ー") {
			list.setListData(listData);list2.setListData(listDataSelected);
		}
	}

	/* リストの項目が選択されたときの処理(リスナーには登録されていない) */
	public void valueChanged(ListSelectionEvent e) {
	} 

	/**
	 * Opens a modeless notice dialog owned by a new Frame that is never shown. Its button reports
	 * back through actionPerformed with the command 了解.
	 */
	private void waring() {
		String message = "注意して下さい。>> "+ "ファイルを選択してください。";
		alert = new Dialog(new Frame(), message);
		alert.setLayout(new GridLayout(5,1));
		alert.add(new Label("ファイルを選択後OKボタンを押して下さい。"));
		alert.add(new Label("今のところプレビューはbmp未対応です。"));
		alert.add(new Label("リストの一部が見えなくなった場合は「ー」ボタンを押してください。"));
		alert.add(new Label("それでも駄目なときはcancelを押して一度戻ってください。"));
		((Button)alert.add(new Button("了解"))).addActionListener(this);
		alert.setSize(300,150);
		alert.setLocation(200, 400);
		alert.setVisible(true);
	}
	/**
	 * Draws left-list rows: selected rows bold red on cyan, unselected rows in the list's own
	 * colors, and rows already moved to the right list gray on white.
	 */
	class MyCellRenderer implements ListCellRenderer {
  		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JLabel c = new JLabel((String)value);
			c.setOpaque(true); // this is needed to paint Background
			if (isSelected) {
			c.setFont(new Font("Serif", Font.BOLD, 12));
			c.setBackground(Color.cyan);    // 選択されている場合
			c.setForeground(Color.red);
			} else {
	  		c.setFont(new Font("Serif", Font.PLAIN, 12));
	  		c.setBackground(list.getBackground()); // JListの背景色を使う（標準の色）
	  		c.setForeground(list.getForeground()); // JListの前景色を使う（標準の色）
	  		// index is the row in the left list, which matches the listSel position because that
	  		// list shows listData.
	  		if(listSel[index]==1) {
			c.setFont(new Font("Serif", Font.PLAIN, 12));
				c.setBackground(Color.white);    // 選択されていないが選択済みの場合
				c.setForeground(Color.gray);
	  		}
			}
	 		return c;
		}
	 }
	/**
	 * Clears a 320 by 240 area below the lists and draws the preview image scaled into it on a
	 * white background.
	 */
	public void paint(Graphics g){
		super.paint(g);
		g.clearRect(180, 280, 320, 240);
		g.drawImage(img, 180, 280, 320, 240, Color.white, this);
	}

}
