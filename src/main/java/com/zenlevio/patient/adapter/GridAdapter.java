/*
 * Backs the editable picture grid of the case edit screen. The cells mirror the shared static
 * Bimp.tempSelectBitmap list plus one trailing add cell, and each picture cell has an EditText
 * whose text is stored in edtInputList under that cell's position. While isEditor, set through
 * setEditor, is true, every image tap is ignored. Otherwise the add cell opens the portrait dialog
 * and a picture cell opens GalleryActivity at that index. The map is the one the activity passed
 * in, so getInput and the caller read the same captions.
 */
package com.zenlevio.patient.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.myson.FamilyCaseDetailsEditAct;
import com.zenlevio.patient.photo.act.GalleryActivity;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.ToolImage;
import com.zenlevio.patient.utils.dialog.PortraitDialog;

import java.util.Map;

public class GridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Starts at -1, meaning nothing is selected; it is only stored and returned here.
	 */
	private int selectedPosition = -1;;// 选中的位置
	private boolean shape;
	public boolean isEditor = false;

	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	private Map<Integer, String> edtInputList;
	private final FamilyCaseDetailsEditAct context;
	public PortraitDialog portraitDialog;

	public void setEditor(boolean editor) {
		Lg.d("FamilyCaseDetailsAct", "setEditor_刷新适配器编辑状态当前编辑状态是：" + editor);
		isEditor = editor;
	}

	public Map<Integer, String> getInput() {
		return edtInputList;
	}

	public GridAdapter(FamilyCaseDetailsEditAct pcontext, Map<Integer, String> etInputList) {
		inflater = LayoutInflater.from(pcontext);
		edtInputList = etInputList;
		context = pcontext;
		portraitDialog = new PortraitDialog(pcontext);
	}

	@Override
	public int getCount() {
		// The add cell is dropped once nine pictures are chosen. For example, 3 pictures give 4
		// cells with the add cell at position 3, while 9 pictures give exactly 9 cells.
		return (Bimp.tempSelectBitmap.size() == 9 ? Bimp.tempSelectBitmap.size()
				: Bimp.tempSelectBitmap.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is exposed, so cells are addressed only by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Item设置
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Lg.d("GridAdapter getView ", "调用了getView!!!!");
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_editor_published_grida, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			holder.editText = (EditText) convertView.findViewById(R.id.et_itemcasename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// a reused cell drops the watcher of the position it showed before
		holder.editText.removeTextChangedListener(holder.watcher);
		// The watcher captures this bind's position, so text typed later lands in edtInputList
		// under the position the cell currently shows.
		holder.editText.addTextChangedListener(holder.watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, 
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputInfo = s.toString();
				Lg.d("GridAdapter getView ", "输入内容是：" + inputInfo + "%%%position是：" + position);
				// 此处为了随时保存输入框的内容
				edtInputList.put(position, inputInfo);
			}
		});
		// The cell whose position equals the picture count is the add button, so it shows the add
		// icon and hides the caption box.
		if (position == Bimp.tempSelectBitmap.size()) {

			holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.mipmap.icon_addpic_unfocused));
			holder.editText.setVisibility(View.GONE);
			if (position == 9) {
				holder.image.setVisibility(View.GONE);
			}
		} else {
			try {
				Bitmap imageBitmap = Bimp.tempSelectBitmap.get(position).getBitmap();
				if (imageBitmap != null) {
					// Each bind runs the stored bitmap through ToolImage.compressImage again; no
					// processed copy is kept.
					Bitmap bitmap = ToolImage.compressImage(imageBitmap);
					holder.image.setImageBitmap(bitmap);
				}
				holder.editText.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Lg.d("GridAdapter getView ", "BimpURL+++" + Bimp.tempSelectBitmap.get(position).getImagePath());
			// Setting the text fires the watcher just attached, which writes the value back into
			// the map. A position with no entry shows empty text and is then stored as an empty
			// string.
			holder.editText.setText(edtInputList.get(position));
			Lg.d("GridAdapter getView ", "edtInputList+++" + edtInputList.get(position));
		}
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Lg.d(" getView++", "当前点的图片是：" + position);
				if (!isEditor) {
					if (position == Bimp.tempSelectBitmap.size()) {
						// 添加图片
						portraitDialog.show();
					} else {
						Intent intent = new Intent(context, GalleryActivity.class);
						intent.putExtra("position", "1");
						intent.putExtra("ID", position);
						context.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Kept in the cell's tag so a recycled cell finds its views and the watcher it must remove.
	 */
	public class ViewHolder {
		public ImageView image;
		public EditText editText;
		public TextWatcher watcher;
	}

}
