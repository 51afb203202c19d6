/*
 * Loads one photo into static state, builds an edge effect from it combined with a raw drawable
 * resource, and saves the result as a JPEG. getFilePathFromUri reads the EXIF rotation into
 * temp_angle. set_bitmap then fits the picture into max_x by max_y, fills source and temp, and
 * copies temp's pixels into image. The fun_hack methods must run after set_bitmap, because they
 * read image and rely on green_bg having the same x_size by y_size layout. Each effect writes
 * green_bg into a new source bitmap, and save_file writes source to a timestamped file, recording
 * the outcome in result_path and full_path.
 */
package factory.zzz.matrix_effects_maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All state is static, so only one picture is handled at a time and every caller shares the same
 * arrays and bitmaps.
 */
public class image_process {
	
	private static final String TAG = "image_process";

	/**
	 * source is what save_file writes: the fitted photo after set_bitmap, replaced by each
	 * effect's output. temp is an RGB_565 copy that feeds image and takes it back in save_image.
	 */
	static Bitmap source,temp;
	/**
	 * Both arrays hold x_size*y_size ARGB ints in row-major order, index i*x_size+j for row i and
	 * column j. image holds the photo's pixels and green_bg the effect output, and both are
	 * reallocated whenever the size changes.
	 */
	static int [] image,green_bg;
	/**
	 * max_x and max_y bound the long and short side of the working picture; they stay 800 and 480
	 * until set_size changes them.
	 */
	static int x_size=0,y_size=0,max_x=800,max_y=480;
	static String result_path,full_path="";
	/**
	 * Scratch buffer for hue, saturation and value conversions, shared by the effects.
	 */
	static float [] hsv = new float [3];
	/**
	 * Rotation in degrees from the last EXIF read; set_bitmap applies it only when it shrinks the
	 * picture.
	 */
	static float temp_angle = 0 ;
	
	/**
	 * Resets to a 1x1 picture. At that size every pixel is a border pixel, so the effects never
	 * run the kernel.
	 */
	public static void init(){
		x_size=1;
		y_size=1;
		image = new int[x_size*y_size];
		green_bg = new int[x_size*y_size];
	}
	
	
	/**
	 * No checks are made; the values take effect at the next set_bitmap call.
	 */
	public static void set_size(int x,int y){
		System.out.println("choose_size x:"+x+",y:"+y);
		max_x = x;
		max_y = y;
	}
	
	public static void set_bitmap(Bitmap pic){
		// Sizes are read from the input first and read again after any resize, because rotating by
		// 90 or 270 swaps width and height.
		x_size = pic.getWidth();
		System.out.println("x_size"+x_size);
		y_size = pic.getHeight();
		System.out.println("y_size"+y_size);
		// 判斷 橫式 直式 縮小 原始尺寸
		if(x_size >y_size)
		{
			// Landscape limit: at most max_x wide and max_y tall. For example, 1600x1200 with 800
			// and 480 gives scales 0.5 and 0.4; the smaller, 0.4, is used, so the result is
			// 640x480. Within the limits the picture is only copied, so temp_angle is not applied.
			if(x_size >max_x || y_size >max_y)
			{
				// Height limit max_y and width limit max_x, matching the parameter order of
				// getResizedBitmap.
				source = getResizedBitmap(pic, max_y, max_x ,temp_angle);
				x_size = source.getWidth();
				y_size = source.getHeight();
			}
			else
				source = pic.copy(Bitmap.Config.RGB_565, true);
		}
		else
		{
			// Portrait and square images must fit within max_y wide by max_x tall.
			if(x_size >max_y || y_size >max_x)
			{
				// The arguments are swapped compared with the landscape branch, so here the height
				// limit is max_x and the width limit is max_y.
				source = getResizedBitmap(pic, max_x, max_y, temp_angle);
				x_size = source.getWidth();
				y_size = source.getHeight();
			}
			else
				source = pic.copy(Bitmap.Config.RGB_565, true);	
		}
		System.out.println("new_x:"+x_size + "new_y:" + y_size);
		// temp is a second copy so that save_image can write image back without touching source.
		temp = source.copy(Bitmap.Config.RGB_565, true);
		// The arrays are reallocated to the new size before compute_temp reads temp into image.
		image = new int[x_size*y_size];
		System.out.println("image_rgb..OK");
		green_bg = new int[x_size*y_size];
		System.out.println("green_bg..OK");
		compute_temp();
		
	}
	
	/**
	 * Scales both axes by the smaller of the two ratios, which keeps the aspect ratio and fits the
	 * result inside newWidth by newHeight, then rotates by angle with filtering. A picture smaller
	 * than the limits would be scaled up the same way, but set_bitmap calls this only for larger
	 * ones.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth,float angle) {
		   int width = bm.getWidth();
		   int height = bm.getHeight();
		// 計算縮小比例 
		   float scaleWidth = ((float) newWidth) / width;
		   float scaleHeight = ((float) newHeight) / height;
		   
		   if(scaleWidth<scaleHeight)
			   scaleHeight=scaleWidth;
		   else
			   scaleWidth=scaleHeight;

		   // 使用比例調整圖片寬度
		   Matrix matrix = new Matrix();
		   matrix.postScale(scaleWidth, scaleHeight);

		   // 創建重定義大小後的圖片
		   Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		   
		   // A second createBitmap does the rotation; for 90 or 270 degrees its width and height
		   // are swapped relative to the scaled bitmap.
		   Matrix matrix1 = new Matrix();
		   matrix1.setRotate(angle);
		   // recreate the new Bitmap
		   resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0,
		                                      resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix1, true);
			
		   return resizedBitmap;
	}
	
	/**
	 * The URI path is used directly as a file path for the EXIF read. Orientations other than the
	 * four handled, or a failed read, give temp_angle 0.
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {  
		  // The URI's path is used as the file path and is stored in full_path before the EXIF
		  // read.
		  String returnStr=uri.getPath();
		  full_path=returnStr;
		  Log.d(TAG,"full_path:"+full_path);
		  // Reset first so a failed read cannot leave the angle of an earlier picture.
		  temp_angle=0;
		  try {  
		    
		   ExifInterface exif= new ExifInterface(returnStr);
		   int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		   switch(orientation) {
		   case ExifInterface.ORIENTATION_NORMAL:
		      temp_angle=0;
		   break;
		   case ExifInterface.ORIENTATION_ROTATE_90:
			   temp_angle=90;
		   break;
		   case ExifInterface.ORIENTATION_ROTATE_180:
			   temp_angle=180;
		   break;
		   case ExifInterface.ORIENTATION_ROTATE_270:
			   temp_angle=270;
		   break;
		  }
		   
		  } 
		  catch (IOException e) {
		   e.printStackTrace();
		  }      
		   System.out.println("pic_angle:"+temp_angle);
		  // Splitting on the separator and rejoining every segment except the last drops the file
		  // name, so the method returns the containing directory.
		  String[] AfterSplit=returnStr.split(File.separator);
		   returnStr="";
		   for(int i=0;i<AfterSplit.length-1;i++)
			   returnStr +=File.separator+AfterSplit[i];
		 return returnStr;
		 }
	
	public static Bitmap get_temp(){
		return temp;
	}
	
	public static Bitmap get_source(){
		return source;
	}
	
	/**
	 * Fills image from temp; the stride x_size means each row takes x_size ints.
	 */
	private static void compute_temp(){
		System.out.println("compute_temp..start");
		temp.getPixels(image, 0, x_size, 0, 0, x_size, y_size);
		System.out.println("compute_temp..ok");
	}
	
	/**
	 * Only the mode rgb copies image back into temp; any other mode only logs.
	 */
	private static void save_image(String mode){
		System.out.println("save_image..start");
		if(mode.equals("rgb"))
			temp.setPixels(image, 0, x_size, 0, 0, x_size, y_size);
		System.out.println("save_image..OK");
	}
	
	/**
	 * Draws the number drawable at its natural size at the top-left of a blank picture. Each pixel
	 * of that drawing is then darkened by the edge strength of the photo at the same spot.
	 */
	public static void fun_hack(Context context){
		System.out.println("fun_hack..start");
		
		source = Bitmap.createBitmap(x_size, y_size,Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(source);
     	Paint paint = new Paint();
     	InputStream is = context.getResources().openRawResource(R.drawable.number); 
      
    	BitmapFactory.Options options = new BitmapFactory.Options();  
     	options.inJustDecodeBounds = false;  
 		// A sample size of 1 decodes the drawable at full resolution, so it is not rescaled to the
 		// picture.
 		options.inSampleSize = 1;  
 		Bitmap bm = BitmapFactory.decodeStream(is,null,options);  
 		try { is.close(); } catch (IOException e) { e.printStackTrace(); }
 		System.out.println("fun_number..bm w:"+bm.getWidth()+"h:"+bm.getHeight());
 		canvas.drawBitmap(bm,0,0,paint);
     	
     	canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        System.out.println("fun_hack..canvas_OK");
        // green_bg now holds the drawing, and the loop below rescales its brightness pixel by
        // pixel.
        source.getPixels(green_bg, 0, x_size, 0, 0, x_size, y_size);
        System.out.println("fun_hack..source_OK");
    	// g_x weights the rows above and below and g_y the left and right neighbours; with both at
    	// 1, all eight neighbour weights are equal.
    	int g_x=1, g_y=1;
    	
    	for(int i=0;i<y_size;i++)
    		for(int j=0;j<x_size;j++)
    		{
    			// Border pixels lack a full 3x3 neighbourhood, so image, not green_bg, is set to
    			// black there. Because image changes in place, pixels scanned later may read these
    			// black values as neighbours.
    			if( i == 0 || j == 0 || i == y_size -1 || j == x_size -1 )
    			{
    		    	image[i*x_size+j]=Color.BLACK;
    			}
    			else
    			{
    				// Each channel sum fits in a short: it lies between -8*255 = -2040 and
    				// 8.2*255, about 2091.
    				short s_r,s_g,s_b;
    				float value;
    				
    				// 3x3 edge kernel per channel: neighbours -1, centre 8.2
    				s_r =(short) ( -1*g_x*((image[(j-1)+((i-1)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[j+((i-1)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[(j+1)+((i-1)*x_size)] >> 16) & 0xff) 
    							 -1*g_y*((image[(j-1)+((i)*x_size)] >> 16) & 0xff) 
    							 + 8.2*((image[(j)+((i)*x_size)] >> 16) & 0xff) 
    							 -1*g_y*((image[(j+1)+((i)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[(j-1)+((i+1)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[(j)+((i+1)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[(j+1)+((i+1)*x_size)] >> 16) & 0xff)); 
       				
       				s_g =(short) ( -1*g_x*((image[(j-1)+((i-1)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[j+((i-1)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[(j+1)+((i-1)*x_size)] >> 8) & 0xff) 
       							 -1*g_y*((image[(j-1)+((i)*x_size)] >> 8) & 0xff) 
       							 + 8.2*((image[(j)+((i)*x_size)] >> 8) & 0xff) 
       							 -1*g_y*((image[(j+1)+((i)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[(j-1)+((i+1)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[(j)+((i+1)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[(j+1)+((i+1)*x_size)] >> 8) & 0xff));
       				
       				s_b =(short) ( -1*g_x*(( image[(j-1)+((i-1)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[j+((i-1)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[(j+1)+((i-1)*x_size)] ) & 0xff) 
       							 -1*g_y*(( image[(j-1)+((i)*x_size)] ) & 0xff) 
       							 + 8.2*(( image[(j)+((i)*x_size)] ) & 0xff) 
       							 -1*g_y*(( image[(j+1)+((i)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[(j-1)+((i+1)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[(j)+((i+1)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[(j+1)+((i+1)*x_size)] ) & 0xff));
    				
    				// Sums the three channel responses, scales by 0.61, then takes the magnitude
    				// and clamps it. A black pixel among white neighbours gives -2040 per channel,
    				// -6120 in all, and -3733.2 after scaling. The magnitude 3733.2 clamps to 255,
    				// so value becomes 1 and keeps the drawing's full brightness.
    				value = (s_r+s_g+s_b)*0.61f;
    				if(value<0) value = -value;
    				if(value > 255) value = 255;
    				value = value/255;
    				Color.colorToHSV(green_bg[j+i*x_size], hsv);
    				// Multiplies the V component, so the drawing keeps its hue and saturation and
    				// only its brightness follows the edges.
    				hsv[2] *= value;
    				
    			    green_bg[j+i*x_size]=Color.HSVToColor(hsv);
    			}
    		}
    	// source now carries the effect; save_image then writes image, the photo with its black
    	// frame, into temp.
    	source.setPixels(green_bg, 0, x_size, 0, 0, x_size, y_size);
    	System.out.println("fun_hack..OK");
    	save_image("rgb");
	}
	
	/**
	 * Builds green edges from the photo in a blank bitmap, then draws number2 on top, scaled to
	 * cover the whole picture.
	 */
	public static void fun_hack2(Context context){
		System.out.println("fun_hack..start");
		
		source = Bitmap.createBitmap(x_size, y_size,Bitmap.Config.RGB_565);
    	// green_bg is read from a blank bitmap. The loop overwrites every interior pixel, so only
    	// the one-pixel frame keeps this content.
    	source.getPixels(green_bg, 0, x_size, 0, 0, x_size, y_size);
        System.out.println("fun_hack..source_OK");
    	int g_x=1, g_y=1;
    	
    	for(int i=0;i<y_size;i++)
    		for(int j=0;j<x_size;j++)
    		{
    			if( i == 0 || j == 0 || i == y_size -1 || j == x_size -1 )
    			{
    		    	image[i*x_size+j]=Color.BLACK;
    			}
    			else
    			{
    				short s_r,s_g,s_b;
    				float value;
    				
    				// 3x3 edge kernel per channel: neighbours -1, centre 8
    				s_r =(short) ( -1*g_x*((image[(j-1)+((i-1)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[j+((i-1)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[(j+1)+((i-1)*x_size)] >> 16) & 0xff) 
    							 -1*g_y*((image[(j-1)+((i)*x_size)] >> 16) & 0xff) 
    							 + 8*((image[(j)+((i)*x_size)] >> 16) & 0xff) 
    							 -1*g_y*((image[(j+1)+((i)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[(j-1)+((i+1)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[(j)+((i+1)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[(j+1)+((i+1)*x_size)] >> 16) & 0xff)); 
       				
       				s_g =(short) ( -1*g_x*((image[(j-1)+((i-1)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[j+((i-1)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[(j+1)+((i-1)*x_size)] >> 8) & 0xff) 
       							 -1*g_y*((image[(j-1)+((i)*x_size)] >> 8) & 0xff) 
       							 + 8*((image[(j)+((i)*x_size)] >> 8) & 0xff) 
       							 -1*g_y*((image[(j+1)+((i)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[(j-1)+((i+1)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[(j)+((i+1)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[(j+1)+((i+1)*x_size)] >> 8) & 0xff));
       				
       				s_b =(short) ( -1*g_x*(( image[(j-1)+((i-1)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[j+((i-1)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[(j+1)+((i-1)*x_size)] ) & 0xff) 
       							 -1*g_y*(( image[(j-1)+((i)*x_size)] ) & 0xff) 
       							 + 8*(( image[(j)+((i)*x_size)] ) & 0xff) 
       							 -1*g_y*(( image[(j+1)+((i)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[(j-1)+((i+1)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[(j)+((i+1)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[(j+1)+((i+1)*x_size)] ) & 0xff));
    				
    				// With a centre weight of exactly 8, a flat area sums to 0, so uniform regions
    				// become black and only changes in colour show as green.
    				value = (s_r+s_g+s_b)*0.61f;
    				if(value<0) value = -value;
    				if(value > 255) value = 255;
    				// Each interior pixel becomes pure green with intensity value, kept in 0..255
    				// without division. For example, 200 gives 0xff00c800.
    				green_bg[j+i*x_size]=0xff000000|((int) value)<<8|0x00000000;
    			}
    		}
    	source.setPixels(green_bg, 0, x_size, 0, 0, x_size, y_size);
    	Canvas canvas = new Canvas(source);
     	Paint paint = new Paint();
     	InputStream is = context.getResources().openRawResource(R.drawable.number2); 
			      
    	BitmapFactory.Options options = new BitmapFactory.Options();  
     	options.inJustDecodeBounds = false;  
 		// A sample size above 1 decodes a reduced copy, which is then stretched to x_size by
 		// y_size.
 		options.inSampleSize = 10;  
 		Bitmap bm = BitmapFactory.decodeStream(is,null,options);  
 		try { is.close(); } catch (IOException e) { e.printStackTrace(); }
 		System.out.println("fun_number..bm w:"+bm.getWidth()+"h:"+bm.getHeight());
 		// dst covers the full picture, so the drawing is stretched to fill it whatever its own
 		// aspect ratio. With the default paint it is drawn over the green edges.
 		RectF dst = new RectF(0, 0, x_size, y_size);
 		canvas.drawBitmap(bm,null,dst,paint);
     	
     	canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        System.out.println("fun_hack..canvas_OK");
    	System.out.println("fun_hack..OK");
    	save_image("rgb");
	}
	
	/**
	 * Works like fun_hack, but the number drawable is stretched to fill the picture. Each pixel's
	 * brightness is replaced by the edge strength instead of scaled by it.
	 */
	public static void fun_hack3(Context context){
		System.out.println("fun_hack..start");
		source = Bitmap.createBitmap(x_size, y_size,Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(source);
     	Paint paint = new Paint();
     	InputStream is = context.getResources().openRawResource(R.drawable.number); 
			      
    	BitmapFactory.Options options = new BitmapFactory.Options();  
     	options.inJustDecodeBounds = false;  
 		options.inSampleSize = 8;  
 		Bitmap bm = BitmapFactory.decodeStream(is,null,options);  
 		try { is.close(); } catch (IOException e) { e.printStackTrace(); }
 		System.out.println("fun_number..bm w:"+bm.getWidth()+"h:"+bm.getHeight());
 		RectF dst = new RectF(0, 0, x_size, y_size);
 		canvas.drawBitmap(bm,null,dst,paint);
     	
     	canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        System.out.println("fun_hack..canvas_OK");
    	source.getPixels(green_bg, 0, x_size, 0, 0, x_size, y_size);
        System.out.println("fun_hack..source_OK");
    	int g_x=1, g_y=1;
    	
    	for(int i=0;i<y_size;i++)
    		for(int j=0;j<x_size;j++)
    		{
    			if( i == 0 || j == 0 || i == y_size -1 || j == x_size -1 )
    			{
    		    	image[i*x_size+j]=Color.BLACK;
    			}
    			else
    			{
    				short s_r,s_g,s_b;
    				float value;
    				
    				// 3x3 edge kernel per channel: neighbours -1, centre 8.2
    				s_r =(short) ( -1*g_x*((image[(j-1)+((i-1)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[j+((i-1)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[(j+1)+((i-1)*x_size)] >> 16) & 0xff) 
    							 -1*g_y*((image[(j-1)+((i)*x_size)] >> 16) & 0xff) 
    							 + 8.2*((image[(j)+((i)*x_size)] >> 16) & 0xff) 
    							 -1*g_y*((image[(j+1)+((i)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[(j-1)+((i+1)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[(j)+((i+1)*x_size)] >> 16) & 0xff) 
    							 -1*g_x*((image[(j+1)+((i+1)*x_size)] >> 16) & 0xff)); 
       				
       				s_g =(short) ( -1*g_x*((image[(j-1)+((i-1)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[j+((i-1)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[(j+1)+((i-1)*x_size)] >> 8) & 0xff) 
       							 -1*g_y*((image[(j-1)+((i)*x_size)] >> 8) & 0xff) 
       							 + 8.2*((image[(j)+((i)*x_size)] >> 8) & 0xff) 
       							 -1*g_y*((image[(j+1)+((i)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[(j-1)+((i+1)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[(j)+((i+1)*x_size)] >> 8) & 0xff) 
       							 -1*g_x*((image[(j+1)+((i+1)*x_size)] >> 8) & 0xff));
       				
       				s_b =(short) ( -1*g_x*(( image[(j-1)+((i-1)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[j+((i-1)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[(j+1)+((i-1)*x_size)] ) & 0xff) 
       							 -1*g_y*(( image[(j-1)+((i)*x_size)] ) & 0xff) 
       							 + 8.2*(( image[(j)+((i)*x_size)] ) & 0xff) 
       							 -1*g_y*(( image[(j+1)+((i)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[(j-1)+((i+1)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[(j)+((i+1)*x_size)] ) & 0xff) 
       							 -1*g_x*(( image[(j+1)+((i+1)*x_size)] ) & 0xff));
    				
    				value = (s_r+s_g+s_b)*0.61f;
    				if(value<0) value = -value;
    				if(value > 255) value = 255;
    				value = value/255;
    				Color.colorToHSV(green_bg[j+i*x_size], hsv);
    				// Sets V outright while hue and saturation stay. A flat grey of 200 gives
    				// about 40 per channel, about 73 after scaling, so V is about 0.29; a strong
    				// edge gives V of 1.
    				hsv[2] = value;
    				green_bg[j+i*x_size]=Color.HSVToColor(hsv);
    			}
    		}
    	source.setPixels(green_bg, 0, x_size, 0, 0, x_size, y_size);
    	System.out.println("fun_hack..OK");
    	save_image("rgb");
	}
	
	public static void fun_number(Context context){
		
	}
	
	
	/**
	 * An empty path selects the folder matrixeffectsmaker under external storage; any other path
	 * is used as the folder. The method writes source, so it saves the last effect, or the fitted
	 * photo if no effect has run.
	 */
	public static String save_file(String path){
		Log.d(TAG,"save_file");
		File dir;
		// 判斷有沒有指定路徑 有則設定存擋路徑 無則存於預設路徑
		if(path.equals("")){
			String SD_PATH = Environment.getExternalStorageDirectory().toString();
	        Log.d(TAG, "save path:"+SD_PATH +File.separator+"matrixeffectsmaker");
	        dir = new File(SD_PATH +File.separator+"matrixeffectsmaker"); 
		} else{
			dir = new File(path); 
		}
		if (!dir.exists()) {
            // mkdir creates one level only. If the parent is missing, dir stays absent, the open
            // below throws, and result_path remains ERROR.
            dir.mkdir();
        }
        Log.d(TAG, "dir.mkdir  OK");
        // Saves in the same second produce the same name and overwrite the earlier file.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");  
        String date = sDateFormat.format(new Date());
        // Starts as ERROR and changes only when compress reports success, so a failed open or
        // write leaves it as ERROR.
        result_path = "ERROR";
        Log.d(TAG, "file name:"+date +".jpg");
        File outFile = new File(dir, date +".jpg");
        FileOutputStream fOut;
        try {
			fOut = new FileOutputStream(outFile);
			boolean written;
			// The inner finally closes the stream even when compress or flush throws.
			try {
				// 100 is the highest JPEG quality.
				written = source.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
			if(written)
				result_path = date +".jpg SAVE";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // full_path and the return value are set even when the write failed, so callers must check
        // get_save_path for the outcome.
        full_path=dir+File.separator+date+".jpg";
        Log.d(TAG,"full_path:"+full_path);
        return dir+File.separator+date+".jpg";
     }
	
	/**
	 * Null before the first save_file call; afterwards it is ERROR, or the file name followed by
	 * SAVE.
	 */
	public static String get_save_path(){
    	return result_path;
    }
	/**
	 * Holds the URI path after getFilePathFromUri or the saved file after save_file, whichever ran
	 * last; it is empty before either runs.
	 */
	public static String get_full_path(){
		return full_path;
	}
}
