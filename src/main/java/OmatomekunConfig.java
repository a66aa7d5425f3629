/** オマトメ君コンフィグ設定用構造体
 */
class OmatomekunConfig {

  /** 指定ソースディレクトリ */
  static String srcDir;

  /** 指定出力ファイル */
  static String outFile;

  /** 指定TIFFファイル１/０ */
  static int tiff;

  /** 指定BMPファイル１/０ */
  static int bmp;

  /** 指定GIFファイル１/０ */
  static int gif;

  /** 指定JPEGファイル１/０ */
  static int jpeg;

  /** 指定PNGファイル１/０ */
  static int png;

  /** 出力ファイル形式 */
  static String outFormat;

  /** タイル縦幅（ピクセル） */
  static int tate;

  /** タイル横幅（ピクセル） */
  static int yoko;

  /** タイル数（列） */
  static int lines;

  /** ロゴ表示指定１/０ */
  static int logo;

  /** 高品質指定１/０ */
  static int hinshitu;

  /** １枚ずつ選択１/０ */
  static int sentaku;

  /** 写真名表示１/０ */
  static int name;

  /** 縦横表示指定 */
  static int tateyoko;
 
  /** 初期化処理
   */
  public void init(){
    // The fields are static, so init resets the values every instance reads, and a setter on one
    // object changes them for all. For "." ImgFileNameServer returns bare names without a folder
    // prefix.
    this.srcDir = ".";
    this.outFile = "result1.jpg";
    // The file type flags are tested with ==1, so any value other than 1 turns that type off. TIFF
    // is off by default and the other types are on.
    this.tiff = 0;
    this.bmp = 1;
    this.gif = 1;
    this.jpeg = 1;
    this.png = 1;
    this.outFormat = "jpeg";
    this.tate = 240;
    this.yoko = 340;
    this.lines = 5;
    this.logo = 0;
    this.hinshitu = 0;
    this.sentaku = 0;
    this.name = 0;
    this.tateyoko = 0;
  }

  /** 元ファイルディレクトリ 設定 */
  public void setSrcDir(String str){
    this.srcDir = str;
  }

  /** 出力ファイル名 設定 */
  public void setOutFile(String str){
    this.outFile = str;
  }

  /** TIFFファイル読み込み指定 設定 */
  public void setTiff(int st){
    this.tiff = st;
  }

  /** BMPファイル読み込み指定 設定 */
  public void setBmp(int st){
    this.bmp = st;
  }

  /** GIFファイル読み込み指定 設定 */
  public void setGif(int st){
    this.gif = st;
  }

  /** JPEGファイル読み込み指定 設定 */
  public void setJpeg(int st){
    this.jpeg = st;
  }

  /** PNGファイル読み込み指定 設定 */
  public void setPng(int st){
    this.png = st;
  }

  /** 出力フォーマット 設定 */
  public void setOutFormat(String str){
    // Any value not listed, including "jpeg" itself, ends up as "jpeg".
    if( (str=="jpg") || (str=="bmp") || (str=="png") ||
        (str=="gif") || (str=="tuff") ){
      this.outFormat = str;
    }else{
      this.outFormat = "jpeg";
    }
  }
 
  /** タイル縦幅 設定 */
  public void setTate(int st){
    // Stored as given with no range check, so zero or negative sizes pass through.
    this.tate = st;
  }

  /** タイル横幅 設定 */
  public void setYoko(int st){
    this.yoko = st;
  }

  /** タイル数（列） 設定 */
  public void setLines(int st){
    this.lines = st;
  }

  /** ロゴ表示 設定 */
  public void setLogo(int st){
    this.logo = st;
  }

  /** 写真名表示１/０ 設定 */
  public void setName(int st){
    this.name = st;
  }

  /** 高品質表示 設定 */
  public void setHinshitu(int st){
    this.hinshitu = st;
  }

  /** 選択チェック 設定 */
  public void setSentaku(int st){
    // When sentaku is not 0, ImgFileNameServer returns files by selection number instead of list
    // order and counts only the selected ones.
    this.sentaku = st;
  }

  /** 写真縦横表示 設定 */
  public void setTateYoko(int st){
    this.tateyoko = st;
  }



  /** 元ファイルディレクトリ 取得 */
  public String getSrcDir(){
    return this.srcDir;
  }

  /** 出力ファイル名 取得 */
  public String getOutFile(){
    return this.outFile;
  }

  /** TIFFファイル読み込み指定 取得 */
  public int getTiff(){
    return this.tiff;
  }

  /** BMPファイル読み込み指定 取得 */
  public int getBmp(){
    return this.bmp;
  }

  /** GIFファイル読み込み指定 取得 */
  public int getGif(){
    return this.gif;
  }

  /** JPEGファイル読み込み指定 取得 */
  public int getJpeg(){
    return this.jpeg;
  }

  /** PNGファイル読み込み指定 取得 */
  public int getPng(){
    return this.png;
  }

  /** 出力フォーマット 取得 */
  public String getOutFormat(){
    return this.outFormat;
  }
 
  /** タイル縦幅 取得 */
  public int getTate(){
    return this.tate;
  }

  /** タイル横幅 取得 */
  public int getYoko(){
    return this.yoko;
  }

  /** タイル数（列） 取得 */
  public int getLines(){
    return this.lines;
  }

  /** ロゴ表示 取得 */
  public int getLogo(){
    return this.logo;
  }

  /** 写真名表示 取得 */
  public int getName(){
    return this.name;
  }
  
  /** 高品質表示 取得 */
  public int getHinshitu(){
    return this.hinshitu;
  }

  /** 選択表示 取得 */
  public int getSentaku(){
    return this.sentaku;
  }

  /** 縦横表示 取得 */
  public int getTateYoko(){
    return this.tateyoko;
 
  }

  /** メインメソッド（テスト用）
   */
  public static void main(String args[]){
    new OmatomekunGUI();
  }
}
