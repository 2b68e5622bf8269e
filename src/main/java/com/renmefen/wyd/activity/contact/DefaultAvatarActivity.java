/*
 * Presents six bundled default avatar images in a grid, inside a window stretched to the screen
 * width and pinned to the bottom. The bitmaps are decoded once in onCreate into listimg, which
 * PhotoAdapter displays. Tapping an image returns it to the calling activity as PNG bytes under
 * the extra "imageView" with RESULT_OK and closes the screen; the close button leaves without
 * setting a result.
 */
package com.renmefen.wyd.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.renmefen.wyd.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DefaultAvatarActivity extends Activity{
	static ImageView img;
	private Button btn_closepic;
	private ArrayList<HashMap<String, Bitmap>> listimg = new ArrayList<HashMap<String, Bitmap>>();
	private GridView gv_photo;
	private PhotoAdapter base_Gv_People;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.popuwindowphoto);
          WindowManager windowManager = getWindowManager();    
	      Display display = windowManager.getDefaultDisplay();    
	      // Matching the window width to the display and setting bottom gravity makes the picker
	      // span the screen along its lower edge.
	      WindowManager.LayoutParams lp = getWindow().getAttributes();    
	      lp.width = display.getWidth();   
	      getWindow().setAttributes(lp);    
	      getWindow().setGravity( Gravity.BOTTOM); 
		       
          btn_closepic = (Button) findViewById(R.id.btn_closepic);
          gv_photo = (GridView) findViewById(R.id.gv_photo);
          info();
          base_Gv_People = new PhotoAdapter(DefaultAvatarActivity.this, listimg);
  		  gv_photo.setAdapter(base_Gv_People);
    	  
          btn_closepic.setOnClickListener(onclicklistener);
          gv_photo.setOnItemClickListener(new ItemClickListener());     
    }
	
	/**
	 * Each entry is a map with a single "imageView" key holding one decoded drawable, added in
	 * order so grid position 0 is default_01 through position 5 as default_06. Clearing first
	 * keeps the list at exactly six if this runs again.
	 */
	private void info(){
		listimg.clear();
		
		HashMap<String, Bitmap> hm = new HashMap<String, Bitmap>();
		Bitmap bitmap = getBitmapFromResources(this, R.drawable.default_01);
		hm.put("imageView", bitmap);
		listimg.add(hm);
		
		hm = new HashMap<String, Bitmap>();
		bitmap = getBitmapFromResources(this, R.drawable.default_02);
		hm.put("imageView", bitmap);
		listimg.add(hm);
		
		hm = new HashMap<String, Bitmap>();
		bitmap = getBitmapFromResources(this, R.drawable.default_03);
		hm.put("imageView", bitmap);
		listimg.add(hm);
		
		hm = new HashMap<String, Bitmap>();
		bitmap = getBitmapFromResources(this, R.drawable.default_04);
		hm.put("imageView", bitmap);
		listimg.add(hm);
		
		hm = new HashMap<String, Bitmap>();
		bitmap = getBitmapFromResources(this, R.drawable.default_05);
		hm.put("imageView", bitmap);
		listimg.add(hm);
		
		hm = new HashMap<String, Bitmap>();
		bitmap = getBitmapFromResources(this, R.drawable.default_06);
		hm.put("imageView", bitmap);
		listimg.add(hm);
	}
	
	public Bitmap getBitmapFromResources(Activity act, int resId) {
        Resources res = act.getResources();
        return BitmapFactory.decodeResource(res, resId);
	}
	/**
	 * PNG is lossless, so the quality argument 100 has no effect; the returned array is the whole
	 * encoded image, which is what travels in the result intent.
	 */
	public byte[] convertBitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
    }
	
	
	
	/**
	 * onBackPressed finishes without setResult here, so the caller receives
	 * Activity.RESULT_CANCELED and no data.
	 */
	View.OnClickListener onclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_closepic:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// arg2 is the grid position and indexes listimg directly; all six branches act the
			// same, and a position above 5 would do nothing, though with six items none exists.
			HashMap<String, Bitmap> hm = listimg.get(arg2);
			Intent intent = new Intent();
			if(arg2==0){ 
				byte[] bs = convertBitmap2Bytes(hm.get("imageView"));  
				intent.putExtra("imageView", bs);
				setResult(Activity.RESULT_OK, intent);
				finish(); 
			} else if(arg2==1){ 
				byte[] bs = convertBitmap2Bytes(hm.get("imageView"));  
				intent.putExtra("imageView", bs);
				setResult(Activity.RESULT_OK, intent);
				finish(); 
			} else if(arg2==2){ 
				byte[] bs = convertBitmap2Bytes(hm.get("imageView"));  
				intent.putExtra("imageView", bs);
				setResult(Activity.RESULT_OK, intent);
				finish(); 
			} else if(arg2==3){ 
				byte[] bs = convertBitmap2Bytes(hm.get("imageView"));  
				intent.putExtra("imageView", bs);
				setResult(Activity.RESULT_OK, intent);
				finish(); 
			} else if(arg2==4){ 
				byte[] bs = convertBitmap2Bytes(hm.get("imageView"));  
				intent.putExtra("imageView", bs);
				setResult(Activity.RESULT_OK, intent);
				finish(); 
			} else if(arg2==5){ 
				byte[] bs = convertBitmap2Bytes(hm.get("imageView"));  
				intent.putExtra("imageView", bs);
				setResult(Activity.RESULT_OK, intent);
				finish(); 
			} 
		}

	}
}
