/*
 * Feeds an adapter view with one image cell per entry, where each entry is a map whose "imageView"
 * key holds the bitmap to show. getView inflates photo_item only when no recycled view is offered.
 * It keeps the ImageView in a Holder tag so that later binds skip findViewById.
 */
package com.renmefen.wyd.activity.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renmefen.wyd.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoAdapter extends BaseAdapter {

    /*
     * 继承BaseAdapter
     * 1.先封装一个BaseAdapter
     * 2.找到一个布局，作为一条数据的显示
     * 3.在布局里面绑定数据
     */



    private Context context;
    private ArrayList<HashMap<String, Bitmap>> list;
    private LayoutInflater layoutInflater;

    public PhotoAdapter(Context c,ArrayList<HashMap<String,Bitmap>> aliist)
    {
        context = c;
        list = aliist;
        System.out.println("头像list============================="+list);
        layoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView!=null){

            holder = (Holder) convertView.getTag();

        }else{
            convertView=layoutInflater.inflate(R.layout.photo_item, null);

            holder = new Holder();
            holder.img_gridview_people=(ImageView)convertView.findViewById(R.id.img_gridview_people);
            convertView.setTag(holder);
        }
        HashMap<String, Bitmap> hm = list.get(position); //取当前位置的数据
        // A null map leaves the cell untouched, so a recycled view keeps showing its previous
        // bitmap.
        if(hm!=null){

            holder.img_gridview_people.setImageBitmap(hm.get("imageView"));
        }
        return convertView;
    }
    /**
     * Shared by every getView call; it only carries the holder between the two branches of a
     * single call.
     */
    private Holder holder ;


    private class Holder{
        ImageView img_gridview_people;

    }

}
