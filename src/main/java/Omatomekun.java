/*
 * Tiles a set of selected image files into one combined image and writes it in the configured
 * format. One of the two Omatomekun setup methods must run first, because it fills the shared
 * static fields that both omatomechu variants read: tiles per row, tile size, image count,
 * file-name server and config. Each omatomechu loads every file, shrinks it to the tile size
 * through shukusyo, and copies its pixels into a large canvas one row at a time. It can then
 * append a 12-row strip from Logo below the tiles before writing the file. shukusyo also reports,
 * through the static offset field, how much of the tile width was left unused, which the GUI
 * variant uses to pack tiles side by side. Files that fail to load or scale become blank tiles and
 * are reported instead of stopping the run.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Omatome-kunコアクラス
 */

public class Omatomekun {

    /**
     * Tiles per row; the horizontal layout starts a new row after this many images, and it sets
     * the canvas width in tiles.
     */
    static int numberOfLines;
    /**
     * Number of images to combine; below 1, both omatomechu variants return 0 at once.
     */
    static int numberOfImg;
    /**
     * Tile size in pixels: index 0 is the width (config yoko), index 1 the height (config tate).
     */
    static int[] pixsOfEachImg = new int[2];
    /**
     * Unused width at the right of the current tile, written by shukusyo and read by the GUI
     * omatomechu right after, so each call replaces the value left by the previous image.
     */
    static int offset;
    static ImgFileNameServer fs;
    static OmatomekunConfig config;
    /**
     * Accumulated per-file error text; the GUI omatomechu resets it to empty and shows it in a
     * dialog at the end if anything was added.
     */
    static String errorMessage;

    /**
     * Setup for the command-line path: the new file-name server gathers files from the config, and
     * the count it returns becomes numberOfImg and the result.
     */
    public static int Omatomekun(OmatomekunConfig config1) {
        config = config1;
        fs = new ImgFileNameServer();
        numberOfImg = fs.ImgFileNameServer(config);
        numberOfLines = config.getLines();
        pixsOfEachImg[0] = config.getYoko();
        pixsOfEachImg[1] = config.getTate();
        return numberOfImg;
    }

  public static int Omatomekun(OmatomekunConfig config1, ImgFileNameServer fs1){
    config = config1;
    fs = fs1;
    // The image count is taken from the server's selection list 0.
    numberOfImg = fs.getNumberOfSelImgFiles(0);
    numberOfLines = config.getLines();
    pixsOfEachImg[0] = config.getYoko();
    pixsOfEachImg[1] = config.getTate();
    // In vertical mode one extra tile column widens the canvas, for example 3 per row becomes 4,
    // so fitted tiles have room before the 49% wrap in omatomechu.
    if(config.getTateYoko() == 1) numberOfLines++;//縦に並べる処理
    return numberOfImg;
  }

  /**
   * 画像縦横分割数を直接配置する。
   * @param num int
   */
  public static void putNumberOfLines(int num) {numberOfLines = num;}

  /**
   * 処理画像数を直接配置する。
   * @param num int
   */
  public static void putNumberOfImg(int num) {numberOfImg = num;}

  /**
   * 分割画像ピクセルx、ピクセルyを直接配置する。
   * @param pixsOfImg int配列
   */
  public static void putPixsOfEachImg(int[] pixsOfImg) {
      // Copies both values rather than keeping the caller's array, so later changes to that array
      // don't alter the tile size.
      pixsOfEachImg[0] = pixsOfImg[0];
      pixsOfEachImg[1] = pixsOfImg[1];
  }

  /**
   * 画像を縮小する。
   * @param img BufferedImage
   * @return BufferedImage
   */
  public static BufferedImage shukusyo(BufferedImage img) {
      // Stretches the image to exactly the tile size, ignoring aspect ratio; offset is not
      // touched, so the command-line path always fills whole tiles.
      try {
          BufferedImage img2 = new BufferedImage(pixsOfEachImg[0],pixsOfEachImg[1],
                                                 img.getType());
          double scalex = (double) pixsOfEachImg[0] / img.getWidth();
          double scaley = (double) pixsOfEachImg[1] / img.getHeight();
          AffineTransform af = AffineTransform.getScaleInstance(scalex, scaley);
          // With null hints AffineTransformOp uses nearest-neighbour interpolation.
          AffineTransformOp aft = new AffineTransformOp(af, null);
          aft.filter(img, img2);
          return img2;
      }catch (Exception ee1) {
          System.out.println("扱えない形式のファイルを検出しました。ファイル形式をお確かめ下さい。");
          System.out.println(
                  "このファイルのロックされているか、破損していることが考えられます。\n" +
                  "このスキップして合成します。");

          // On failure a blank tile of the right size is returned, so the caller's copy loop still
          // finds tile-sized pixels.
          errorMessage += "エラー詳細:" + img + "\n";
          img = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.
                                  TYPE_INT_BGR);
          return img;
      }
  }

  /**
   * 画像を縮小する。
   * @param img BufferedImage
   * @param srcFile String
   * @return BufferedImage
   */
  public static BufferedImage shukusyo(BufferedImage img, String srcFile) {
      try {
          boolean change = false;
          BufferedImage img2 = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1],
                  img.getType());
          double scalex = (double) pixsOfEachImg[0] / img.getWidth();
          double scaley = (double) pixsOfEachImg[1] / img.getHeight();
		  // True when the two scale factors differ by more than 10%; for example, tile 200x100
		  // from a 400x400 source gives 0.5 / 0.25 = 2, so the image is fitted instead of
		  // stretched.
		  change = ((scalex/scaley > 1.1) || (scalex/scaley < 0.9)) ? true : false;
          // Only vertical mode keeps the aspect ratio; horizontal mode always stretches.
          if(config.getTateYoko() == 0) change = false;
          // Reset so a previous image's offset never carries over to this one.
          offset = 0;

		  if(change) {
			  Graphics g = img2.createGraphics();
  			  g.setColor(Color.gray);
              // The gray background shows wherever the fitted image doesn't cover the tile.
              g.fillRect(0, 0, pixsOfEachImg[0], pixsOfEachImg[1]);
  			  g.drawImage(img2, 0, 0, null);
			  AffineTransform af2;
              AffineTransformOp aft2;
			  // The source is relatively taller than the tile, so it is scaled by scaley to fill
			  // the height; 400x400 into 200x100 gives (int)(400 * 0.25 + 1) = 101 columns by 100
			  // rows.
			  if(scalex > scaley) {
				        BufferedImage img3 = new BufferedImage((int)((img.getWidth()*scaley) + 1), pixsOfEachImg[1], img.getType());
					af2 = AffineTransform.getScaleInstance(scaley,scaley);
                    aft2 = new AffineTransformOp(af2, AffineTransformOp.TYPE_BILINEAR);
                    aft2.filter(img, img3);
			        // Unused width on the right; in the example above 200 - 101 = 99, so only the
			        // left 101 columns of this tile are copied and the next tile starts right
			        // after them.
			        offset = pixsOfEachImg[0] - img3.getWidth();
					if(offset > pixsOfEachImg[0]) offset = pixsOfEachImg[0] - 1;
					// Copies the fitted image into the top-left corner of the tile.
					for(int sx = 0; sx < img3.getWidth(); sx++) {
						for(int sy = 0; sy < img3.getHeight(); sy++) {
							img2.setRGB(sx, sy, img3.getRGB(sx, sy));
						}
					}
			  }
			  // The source is relatively wider, so it is scaled by scalex to fill the width and
			  // centred vertically; 400x100 into 200x100 gives 200x50 placed (100 - 50) * 0.5 = 25
			  // rows down.
			  if(scaley > scalex) {
				        BufferedImage img3 = new BufferedImage(pixsOfEachImg[0], (int)((img.getHeight()*scalex)), img.getType());
					af2 = AffineTransform.getScaleInstance(scalex,scalex);
                    aft2 = new AffineTransformOp(af2, AffineTransformOp.TYPE_BILINEAR);
            		aft2.filter(img, img3);
					int dy = (int) ((pixsOfEachImg[1] - img3.getHeight())*0.5);
					for(int sx = 0; sx < img3.getWidth(); sx++) {
						for(int sy = 0; sy < img3.getHeight(); sy++) {
							img2.setRGB(sx, dy+sy, img3.getRGB(sx, sy));
						}
					}
					// The full tile width is used, so the whole tile is copied.
					offset = 0;
			  }
		  }else{
              offset = 0;
              // Reached when the ratios are within 10% or in horizontal mode: a plain bilinear
              // stretch to the tile size.
              AffineTransform af = AffineTransform.getScaleInstance(scalex,scaley);
              AffineTransformOp aft = new AffineTransformOp(af, AffineTransformOp.TYPE_BILINEAR);
              aft.filter(img, img2);
          }

          if(config.getName() == 1) {
              Pattern p;
              String[] str;
              // For paths starting with C: the character after the drive letter is doubled to form
              // the split pattern; a backslash doubled is the regex for one literal backslash, so
              // "C:\dir\a.jpg" splits into folder names and the file name.
              if(srcFile.charAt(0) == 'C' && srcFile.charAt(1) == ':') {
                  String str_reg = srcFile.substring(2, 3) + srcFile.substring(2, 3);
                          p = Pattern.compile(str_reg);
              }else{
                  p = Pattern.compile("[/]");
              }
              str = p.split(srcFile);
              // The last path segment is the bare file name drawn on the tile.
              String fName = str[str.length - 1];

              Graphics2D g = img2.createGraphics();
              int lineSize = 1;
              g.setColor(Color.black);
              // Draws the name in black, shifted one pixel in each diagonal direction, then in
              // white at (5, height - 5), giving an outlined label near the bottom-left corner.
              g.drawString(fName, 5+lineSize, pixsOfEachImg[1]-5+lineSize);
              g.drawString(fName, 5-lineSize, pixsOfEachImg[1]-5+lineSize);
              g.drawString(fName, 5+lineSize, pixsOfEachImg[1]-5-lineSize);
              g.drawString(fName, 5-lineSize, pixsOfEachImg[1]-5-lineSize);
              g.setColor(Color.white);
              g.drawString(fName, 5, pixsOfEachImg[1]-5);

              g.drawImage(img2, 0, 0, null);

          }
          return img2;
      }catch (Exception ee1) {
          System.out.println("扱えない形式のファイルを検出しました。ファイル形式をお確かめ下さい。");
          System.out.println("エラー詳細:" + img + "\n");
          System.out.println(
                  "このファイルのロックされているか、破損していることが考えられます。\n" +
                  "このスキップして合成します。");

          errorMessage += "file:" + srcFile + "は扱えない形式の様です。申し訳ありません。\n";
          errorMessage += "エラー詳細:" + img + "\n";
          // A failed image yields a blank full-size tile with offset 0, so the caller copies a
          // whole empty tile.
          offset = 0;
          img = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.
                                  TYPE_INT_BGR);
          return img;
      }
  }
    /**
     * 画像連結GUI用
     * @param ogui OmatomekunGUI
     * @return int
     */
	public static int omatomechu(OmatomekunGUI ogui) {
    int x,y;
    int dx=0,dy=0,dxx=0;
    // Reset so the closing dialog shows only this run's problems.
    errorMessage = "";

    if(numberOfImg < 1) {
		errorMessage += "扱えるファイルが一つもありません。\n";
		ogui.errorDlg(errorMessage);
        System.out.println("扱えるファイルが一つもありません。");
        return 0;
    }

    System.out.println("メモリを確保中。");
    int numberOfLines2 = 0;
	// Full rows plus one for a remainder; for example, 7 images at 3 per row give 2 + 1 = 3 rows.
	numberOfLines2 = numberOfImg / numberOfLines;
    int hoseiLines = 0;
    if((double)numberOfImg/numberOfLines > numberOfLines2) hoseiLines = 1;
    // Vertical mode wraps at 49% of the canvas width, so a row may hold fewer images, down to
    // (int)(0.49 * numberOfLines) full-width tiles. Rows for that case are allocated and the unused
    // part is cropped below.
    if(config.getTateYoko() == 1) numberOfLines2 = numberOfImg / Math.max(1, (int)(0.49 * numberOfLines)) + 1;
    BufferedImage img;

    try{
        // Twelve extra rows hold the logo strip only when the canvas is wider than 363 pixels and
        // the logo option is 1; the same test guards the crop and the logo drawing below.
        if(pixsOfEachImg[0]*numberOfLines > 363&& config.getLogo() == 1) {
            img = new BufferedImage(pixsOfEachImg[0]*numberOfLines, pixsOfEachImg[1]*(numberOfLines2+hoseiLines) + 12, BufferedImage.
                                    TYPE_INT_BGR);
        }else{
            img = new BufferedImage(pixsOfEachImg[0]*numberOfLines, pixsOfEachImg[1]*(numberOfLines2+hoseiLines), BufferedImage.
                                    TYPE_INT_BGR);
        }
    }catch(Exception | OutOfMemoryError e) {
		// An allocation failure, including OutOfMemoryError, shows a dialog and returns -1 without
		// writing anything.
		ogui.errorDlg("エラー発生。恐らくjava規定メモリ不足です。\n回避するためにはファイルの数を減らすか、コマンドラインでjarファイルのあるフォルダまで移動後\njava -Xmx512m -jar Omatomekun.jarと入力してください。\nメモリ確保量を増やすことが出来ます。コード-5\nエラー詳細：" +
								e);
		return -1;
	}

	Graphics g = img.createGraphics();
	g.setColor(Color.gray);
	g.fillRect(0,0,pixsOfEachImg[0]*numberOfLines,pixsOfEachImg[1]*(numberOfLines2+hoseiLines));
	g.drawImage(img,0,0,null);
	offset = 0;

	// プログレスバー
    String prog_ind = "";
    double prog_bar = 35; //プログレスバーの最大文字数
    // Bar characters per image, so the bar grows toward 35 characters; with 10 images, image 4
    // shows "[4/10]40%" and (int)(3.5 * 4) = 14 bars.
    double prog_rate = prog_bar / numberOfImg;
    for(int prog_i = 0; prog_i < numberOfImg; prog_i++) {
        prog_ind = "";
        prog_ind = "[" + prog_i + "/" + numberOfImg + "]";
        prog_ind += ((int)(100.0*prog_i/numberOfImg)) + "%";
        for(int prog_j =0; prog_j < (int)(prog_rate*prog_i); prog_j++) {
            prog_ind += "|";
        }
        // A placeholder last character that the per-row spinner below replaces with -, \, | or /.
        prog_ind += "r";
        ogui.setString(prog_ind);

		if(config.getTateYoko() == 0) {
			// Horizontal mode starts a new row after every numberOfLines images, moving down one
			// tile height.
			if(prog_i%numberOfLines == 0 && prog_i != 0) {
				dy += pixsOfEachImg[1];
                dx = 0;
            }
        }
        BufferedImage each;
		// JPEGはImageIOで読み込む
		if(fs.getImgSelFileName(prog_i).indexOf(".jpg",0) > 0 || fs.getImgSelFileName(prog_i).indexOf(".jpeg",0) > 0 || fs.getImgSelFileName(prog_i).indexOf(".JPG",0) > 0 || fs.getImgSelFileName(prog_i).indexOf(".JPEG",0) > 0) {
			try {
				// ImageIO.read returns null when no reader fits, and shukusyo then fails inside
				// its try and returns a blank tile.
				each = ImageIO.read(new File(fs.getImgSelFileName(prog_i)));
			}catch(Exception e) {
				System.out.println("file:" + fs.getImgSelFileName(prog_i) +
                "は扱えない形式の様です。申し訳ありません。");
				System.out.println("エラー詳細:" + e);
				errorMessage += "file:" + fs.getImgSelFileName(prog_i) + "は扱えない形式の様です。申し訳ありません。\n";
				errorMessage += "エラー詳細:" + e + "\n";
				each = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.
										TYPE_INT_BGR);
			}
        }else if(fs.getImgSelFileName(prog_i).indexOf(".bmp",0) > 0 || fs.getImgSelFileName(prog_i).indexOf(".BMP",0) > 0) {
            try {
				byte[] tempImage;
				tempImage = new byte[(int)(new File(fs.getImgSelFileName(prog_i))).length()];
				FileInputStream reader = new FileInputStream(fs.getImgSelFileName(prog_i));
				reader.read(tempImage);
				reader.close();
				// Only files beginning with "BM" whose byte 28 is 24 are decoded by hand; the
				// message below names this as the 24-bit check.
				if(tempImage[0] == 'B' && tempImage[1] == 'M' && tempImage[28] == 24) {
					int tempWidth;
					// The width is read little-endian from bytes 18 and 19, adding 256 when the
					// low byte is negative; bytes -56 and 0 give 256 - 56 = 200.
					if(tempImage[18]<0) {
						tempWidth = 256+(int)tempImage[18]+(int)tempImage[19]*256;
					}else {
						tempWidth = (int)tempImage[18]+(int)tempImage[19]*256;
					}
					int tempHeight;
					// The height comes from bytes 22 and 23 in the same way.
					if(tempImage[22]<0) {
						tempHeight = 256+(int)tempImage[22]+(int)tempImage[23]*256;
					}else {
						tempHeight = (int)tempImage[22]+(int)tempImage[23]*256;
					}
					// 1行のバイト数は4の倍数に揃えられている
					int tempWidth2;
					// Stored rows are padded to a multiple of 4 bytes; a width of 201 gives 603
					// bytes, 603 % 4 = 3, so rows are 604 bytes apart.
					if(tempWidth*3%4==0) {
						tempWidth2 = tempWidth*3;
					}else {
						tempWidth2 = tempWidth*3+(4-(tempWidth*3)%4);
					}
					int tempCount = 0;
					int tempCount2 = 0;
					byte[] tempImage2 = new byte[tempWidth*3*tempHeight];
					for(int bi = 0; bi < tempHeight; bi++) {
						for(int bj = 0; bj < tempWidth; bj++) {
							// Stored row bi goes to output row tempHeight - bi - 1, so the last
							// stored row becomes the top; the read position starts at the value in
							// byte 10.
							tempCount = bj*3+(tempHeight-bi-1)*tempWidth*3;
							tempCount2 = (tempImage[10]&0xff)+bj*3+bi*tempWidth2;
							// Reverses the order of the three bytes of each pixel while copying.
							tempImage2[tempCount] = tempImage[tempCount2+2];
							tempImage2[tempCount+1] = tempImage[tempCount2+1];
							tempImage2[tempCount+2] = tempImage[tempCount2];
						}
					}
					each = new BufferedImage(tempWidth, tempHeight, BufferedImage.
											TYPE_3BYTE_BGR);
					each.getRaster().setDataElements(0, 0, tempWidth, tempHeight, tempImage2);
				}else {
					System.out.println("file:" + fs.getImgSelFileName(prog_i) +
					"は扱えない形式の様です。申し訳ありません。");
					System.out.println("エラー詳細:24BitBMPではないようです。");
					errorMessage += "file:" + fs.getImgSelFileName(prog_i) + "は扱えない形式の様です。申し訳ありません。\n";
					errorMessage += "エラー詳細:"+"24BitBMPではないようです。" + "\n";
					each = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.
											TYPE_INT_BGR);
				}
            }catch(Exception e) {
				System.out.println("file:" + fs.getImgSelFileName(prog_i) +
				"は扱えない形式の様です。申し訳ありません。");
				System.out.println("エラー詳細:" + e);
				errorMessage += "file:" + fs.getImgSelFileName(prog_i) + "は扱えない形式の様です。申し訳ありません。\n";
				errorMessage += "エラー詳細:" + e + "\n";
				each = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.
										TYPE_INT_BGR);
            }
		}else {
			// AWT Toolkit loading is asynchronous, so MediaTracker blocks until the image finishes
			// or fails; an interrupted wait is ignored.
			Toolkit tk = Toolkit.getDefaultToolkit();
			Image i = tk.createImage(fs.getImgSelFileName(prog_i));
			Panel p = new Panel();
			MediaTracker mt = new MediaTracker (p);
			mt.addImage (i, 0);
			try { mt.waitForID(0); } catch (InterruptedException e) { }
            try {
                // A failed load leaves the width and height at -1, so this constructor throws and
                // a blank tile is used instead.
                each = new BufferedImage(i.getWidth(null), i.getHeight(null), BufferedImage.
            								TYPE_3BYTE_BGR);
            }catch (Exception e) {
                System.out.println("file:" + fs.getImgSelFileName(prog_i) +
                "は扱えない形式の様です。申し訳ありません。");
                System.out.println("エラー詳細:" + e);
                errorMessage += "file:" + fs.getImgSelFileName(prog_i) + "は扱えない形式の様です。申し訳ありません。\n";
                errorMessage += "エラー詳細:" + e + "\n";
                each = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1],
                                        BufferedImage.TYPE_INT_BGR);
            }
			Graphics g2 = each.createGraphics();
            try {
    			g2.drawImage (i, 0, 0, null);
            }catch(Exception e) {
                errorMessage += "file:" + fs.getImgSelFileName(prog_i) + "は扱えない形式の様です。申し訳ありません。\n";
                errorMessage += "エラー詳細:" + e + "\n";
            }
        }

        System.out.println("file[" + (prog_i+1) + "/" + numberOfImg + "]:" + fs.getImgSelFileName(prog_i) + "を合成中。");
        // Must run before the placement below, because it sets offset for this image.
        BufferedImage img2 = shukusyo(each, fs.getImgSelFileName(prog_i));
		if(config.getTateYoko() == 1) {
			double reach = 0.49;
			// Vertical mode wraps when the room left up to 49% of the canvas width is smaller than
			// this tile's used width; with canvas 800, dx 300 and used width 101, 392 - 300 = 92 <
			// 101, so a new row starts.
			if((img.getWidth()*reach) - dx < pixsOfEachImg[0] - offset) {
				dy += pixsOfEachImg[1];
				dx = 0;
				System.out.println("改行");
			}
        }
		// Stops placing further images; the canvas built so far is still cropped and written.
		if(offset < 0) {
        	System.out.println("offset=" + offset + ";");
			break;
        }
        if(dx < 0) {
        	System.out.println("imaNoYoko=" + dx + ";");
			break;
        }
        // Copies tile-height rows of (width - offset) columns to (dx, dy); setRGB exceptions, such
        // as coordinates beyond the canvas, are discarded and that pixel is skipped.
        for(y = 0; y < pixsOfEachImg[1]; y++) {
            for(x = 0; x < pixsOfEachImg[0] - offset; x++) {
                try {
                    img.setRGB(dx,dy,img2.getRGB(x,y));
                }catch(Exception e) {}
                dx++ ;
            }

            // dx advanced by width - offset across the row, so this returns it to the tile's left
            // edge.
            dx -= pixsOfEachImg[0];
            dx += offset;
            dy++;
			// The spinner character cycles once per copied pixel row.
			if(y%4 == 0) {
				prog_ind = prog_ind.substring( 0 , prog_ind.length() -1 );
				prog_ind += "-";
            }else if(y%4 == 1) {
                prog_ind = prog_ind.substring( 0 , prog_ind.length() -1 );
				prog_ind += "\\";
			}else if(y%4 == 2) {
                prog_ind = prog_ind.substring( 0 , prog_ind.length() -1 );
				prog_ind += "|";
			}else if(y%4 == 3) {
                prog_ind = prog_ind.substring( 0 , prog_ind.length() -1 );
				prog_ind += "/";
			}
            ogui.setString(prog_ind);
		}

		// Back to the top of the row, with dx just after the used width; dxx keeps the widest
		// right edge for the crop.
		dy -= pixsOfEachImg[1];
		dx += pixsOfEachImg[0] - offset;
        if(dx > dxx) dxx =dx;
    }
	// dy now marks the bottom of the last row, used as the crop height and the logo start.
	dy += pixsOfEachImg[1];

    // プログレスバー
    ogui.setString("最後の処理中");

	// 使用した範囲だけを切り出す
	if(config.getTateYoko() == 1) {
        BufferedImage img2;
        if(pixsOfEachImg[0]*numberOfLines > 363&& config.getLogo() == 1) {
		    // Keeps the top-left dxx by dy region plus 12 rows for the logo.
		    img2 = new BufferedImage(dxx, dy + 12, BufferedImage.TYPE_INT_BGR);
            for(int xx = 0; xx < img2.getWidth(); xx++) {
                for(int yy = 0; yy < img2.getHeight() && yy != img.getHeight(); yy++) {
                    img2.setRGB(xx, yy, img.getRGB(xx, yy));
                }
                if(xx == img.getWidth()) break;
            }
        }else{
            // The crop size is clamped to the canvas when no logo rows are added.
            img2 = new BufferedImage(dxx < img.getWidth() ? dxx : img.getWidth(), dy < img.getHeight() ? dy : img.getHeight(), BufferedImage.
                                     TYPE_INT_BGR);
            for(int xx = 0; xx < img2.getWidth(); xx++) {
                for(int yy = 0; yy < img2.getHeight() && yy != img.getHeight(); yy++) {
                    img2.setRGB(xx, yy, img.getRGB(xx, yy));
                }
                if(xx == img.getWidth()) break;
            }
        }
        img = null;
        img = img2;
    }

  if(pixsOfEachImg[0]*numberOfLines > 363&& config.getLogo() == 1) {
		Logo logoMaker = new Logo();
		// Draws 12 logo rows of full image width, starting at row dy below the tiles.
		BufferedImage logo = logoMaker.logo(img.getWidth());
		for(int dj = 0; dj < 12; dj++) {
			int di = 0;
            for(int dk = 0; dk < img.getWidth(); dk++) {
                img.setRGB(di , dy, logo.getRGB(dk,dj));
				di++;
			}
			dy++;
		}
	}
		try {
            // A write failure is printed and shown in the error dialog below; 0 is still returned.
            ImageIO.write(img, config.getOutFormat(), new File(config.getOutFile()));
            System.out.println("画像合成完了。>> " + config.getOutFile() );
            ogui.setString("画像合成完了。>> " + "" + numberOfImg + "枚の画像を合成。");
        }catch(Exception e) {
            System.out.println("画像書き込み失敗。" + e);
            errorMessage += "画像書き込み失敗。" + e + "\n";
        }


		if(errorMessage != "")ogui.errorDlg(errorMessage);
        return 0;
    }

    /**
     * 画像連結Main用
     * @return int
     */
    public static int omatomechu() {
    // Command-line variant: always stretches tiles, never uses offset, and only prints errors.
    int x,y;
    int dx=0,dy=0;

    if(numberOfImg < 1) {
        System.out.println("扱えるファイルが一つもありません。");
        return 0;
    }

    System.out.println("メモリを確保中。");
    int numberOfLines2 = 0;
    // Same row count as the GUI variant: full rows plus one for a remainder.
    numberOfLines2 = numberOfImg/numberOfLines;
    int hoseiLines = 0;
    if((double)numberOfImg/numberOfLines > numberOfLines2) hoseiLines = 1;
    BufferedImage img;

    // Here the logo rows are reserved whenever the canvas is wider than 363 pixels, with no config
    // check.
    if(pixsOfEachImg[0]*numberOfLines > 363) {
        img = new BufferedImage(pixsOfEachImg[0]*numberOfLines,pixsOfEachImg[1]*(numberOfLines2+hoseiLines) + 12,BufferedImage.TYPE_INT_BGR);
    }else{
        img = new BufferedImage(pixsOfEachImg[0]*numberOfLines,pixsOfEachImg[1]*(numberOfLines2+hoseiLines),BufferedImage.TYPE_INT_BGR);
    }

        // プログレスバー
    String prog_ind = "";
    double prog_bar = 20;
    double prog_rate = prog_bar / numberOfImg;
    for(int prog_i = 0;prog_i < numberOfImg;prog_i++){
                prog_ind = "";
        prog_ind = "prog.: [" + prog_i + "." + numberOfImg + "]";
        for(int prog_j = 0; prog_j < (int)(prog_rate*prog_i); prog_j++){
                    prog_ind += ">";
        }

        // Starts a new row after every numberOfLines images.
        if(prog_i%numberOfLines == 0 && prog_i != 0){
            dy += pixsOfEachImg[1];
            dx = 0;
        }
        BufferedImage img2;
        Image i;
        // JPEGはImageIOで読み込む
        if(fs.getImgSelFileName(prog_i).indexOf(".jpg",0) > 0 || fs.getImgSelFileName(prog_i).indexOf(".jpeg",0) > 0 || fs.getImgSelFileName(prog_i).indexOf(".JPG",0) > 0 || fs.getImgSelFileName(prog_i).indexOf(".JPEG",0) > 0){
            try {
                img2 = ImageIO.read(new File(fs.getImgSelFileName(prog_i)));
            }catch(Exception e) {
                System.out.println("file:" + fs.getImgSelFileName(prog_i) + "は扱えない形式の様です。申し訳ありません。");
                System.out.println("エラー詳細:" + e);
                img2 = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.TYPE_INT_BGR);
            }
        }else{
            Toolkit tk = Toolkit.getDefaultToolkit();
            i = tk.createImage(fs.getImgSelFileName(prog_i));
            Panel p = new Panel();
            MediaTracker mt = new MediaTracker (p);
            mt.addImage (i, 0);
            try { mt.waitForID(0); } catch (InterruptedException ee) { }
            try {
                img2 = new BufferedImage(i.getWidth(null),i.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
            }catch (Exception e) {
                System.out.println("file:" + fs.getImgSelFileName(prog_i) + "は扱えない形式の様です。申し訳ありません。");
                System.out.println("エラー詳細:" + e);
                img2 = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.TYPE_INT_BGR);
            }
            Graphics g2 = img2.createGraphics();
            g2.drawImage (i, 0, 0, null);
        }


        System.out.println("file[" + (prog_i+1) + "/" + numberOfImg + "]:" + fs.getImgSelFileName(prog_i) + "を合成中。");
        //for縮小合成ループ
        img2 = shukusyo(img2);
        // Unlike the GUI variant, setRGB exceptions here are not caught.
        for(y = 0; y < pixsOfEachImg[1]; y++){
            for(x = 0; x < pixsOfEachImg[0]; x++){
                img.setRGB(dx,dy,img2.getRGB(x,y));
                dx++ ;
            }
            dx -= pixsOfEachImg[0];
            dy++;
        }

        dy -= pixsOfEachImg[1];
        dx += pixsOfEachImg[0];
    }
    dy += pixsOfEachImg[1];

    if(pixsOfEachImg[0]*numberOfLines > 363) {
        Logo logoMaker = new Logo();
        // The logo image is requested at the full canvas width and 12 of its rows are drawn under
        // the last tile row.
        BufferedImage logo = logoMaker.logo(pixsOfEachImg[0]*numberOfLines);
        for(int dj = 0; dj < 12; dj++) {
            int di = 0;
            for(int dk = 0; dk < pixsOfEachImg[0]*numberOfLines; dk++) {
                img.setRGB(di , dy ,logo.getRGB(dk,dj));
                di++;
            }
            dy++;
        }
    }
        //画像書き込み処理
    try{
        // The output format and path come from the config; failures are only printed and 0 is
        // always returned.
        ImageIO.write(img, config.getOutFormat(),new File(config.getOutFile()));
        System.out.println("画像合成完了。>> " + config.getOutFile() );
    } catch(Exception e){
        System.out.println("画像書き込み失敗。" + e);
    }
        return 0;
    }

    /**
    * @param args Strings
     */
    public static void main(String[] args) {
        OmatomekunConfig conf = new  OmatomekunConfig();
        conf.init();
        // args[0] is the tile width, args[1] the tile height and args[2] the tiles per row;
        // missing or non-numeric arguments end the program with an exception before any image
        // work.
        conf.setYoko(new Integer(args[0]).intValue());
        conf.setTate(new Integer(args[1]).intValue());
        conf.setLines(new Integer(args[2]).intValue());
        // Must run before omatomechu to fill the shared static fields.
        Omatomekun(conf);
        omatomechu();
        System.out.println("\nOmatome-Kunはご使用頂きありがとうございます。support : taro@mail.example");
        System.out.println("Omatome-KunはGPLソフトウェアです。改変される場合はソースコードを同封してください。");
        System.out.println("copyright taro 2004 http://www.homepage.example");
    }

  }
