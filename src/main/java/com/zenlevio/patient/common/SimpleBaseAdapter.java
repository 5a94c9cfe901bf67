package com.zenlevio.patient.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the small list/grid adapters. Not generic on purpose: subclasses extend it raw and read
 * rows with {@code X x = data.get(position)}, which the generic {@link Items#get} allows. The
 * adapter keeps its own copies of the rows and the input texts.
 */
public abstract class SimpleBaseAdapter extends BaseAdapter {
	protected Context context;
	protected Items data;
	/** Per-position texts (e.g. attachment names), read by subclasses. */
	protected Map<Integer, String> etInput;

	public SimpleBaseAdapter(Context context, List<?> data) {
		this(context, data, null);
	}

	public SimpleBaseAdapter(Context context, List<?> data, Map<Integer, String> etInput) {
		this.context = context;
		this.data = new Items(data);
		this.etInput = etInput == null ? new HashMap<Integer, String>()
				: new HashMap<Integer, String>(etInput);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflaterView(getItemResource(), parent);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return getItemView(position, convertView, holder);
	}

	/** Replaces the rows; the argument is copied first, since callers often pass the list held here. */
	public void replaceAll(List<?> elem) {
		data.replace(elem);
		notifyDataSetChanged();
	}

	public void replaceAll(List<?> elem, Map<Integer, String> input) {
		Map<Integer, String> copy = input == null ? null : new HashMap<Integer, String>(input);
		etInput.clear();
		if (copy != null) {
			etInput.putAll(copy);
		}
		replaceAll(elem);
	}

	public abstract int getItemResource();

	public abstract View getInflaterView(int resource, ViewGroup parent);

	public abstract View getItemView(int position, View convertView, ViewHolder holder);

	/** The rows: get returns the element as whatever type the caller assigns it to. */
	public static class Items {
		private final List<Object> list = new ArrayList<Object>();

		Items(List<?> elem) {
			replace(elem);
		}

		void replace(List<?> elem) {
			List<Object> copy = elem == null ? new ArrayList<Object>() : new ArrayList<Object>(elem);
			list.clear();
			list.addAll(copy);
		}

		@SuppressWarnings("unchecked")
		public <E> E get(int position) {
			return (E) list.get(position);
		}

		public int size() {
			return list.size();
		}
	}

	/** Caches a row's child views by id. */
	public class ViewHolder {
		private final SparseArray<View> views = new SparseArray<View>();
		private final View convertView;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V getView(int id) {
			View v = views.get(id);
			if (v == null) {
				v = convertView.findViewById(id);
				views.put(id, v);
			}
			return (V) v;
		}
	}
}
