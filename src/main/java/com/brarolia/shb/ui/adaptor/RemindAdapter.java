/*
 * Backs a list of reminders in which each item is either an SHBStatus or a String. An SHBStatus
 * becomes a reminder row with a type icon, type label, description and report time, and a String
 * becomes a date header row. getView picks the layout by the item's runtime type, and getTypeIcon
 * maps the alarm type code to the row icon.
 */
package com.brarolia.shb.ui.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.shb.R;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.common.utils.CommTools;

import java.util.List;

public class RemindAdapter extends BaseAdapter
{
	private List<Object> dataList;

	private Context context;
	
	
	public RemindAdapter(Context context,List<Object> dataList)
	{
		this.context=context;
		this.dataList = dataList;
	}

	public int getCount()
	{
		// A null list counts as empty, so the list shows no rows instead of failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an id only stays valid while the list order is
		// unchanged.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each call inflates a fresh row and does not reuse convertView; for an item of neither
		// type, the incoming convertView is returned as it came.
		Object item = getItem(position);
		if (item instanceof SHBStatus)
		{
			SHBStatus info = (SHBStatus) item;
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_remind_list_item, parent,false);
			ViewHolder holder = new ViewHolder();
			holder.ivRemindType = (ImageView) convertView.findViewById(R.id.remind_type_img);
			holder.tvRemindType = (TextView) convertView.findViewById(R.id.remind_type_text);
			holder.tvRemindDesc = (TextView) convertView.findViewById(R.id.remind_desc_text);
			holder.tvRemindTime = (TextView) convertView.findViewById(R.id.remind_time_text);
			
			holder.ivRemindType.setBackgroundResource(getTypeIcon(info.getAlarmType()));
			holder.tvRemindType.setText(ResultMsgParser.parseRemindType(info.getAlarmType()));
			holder.tvRemindDesc.setText(CommTools.replaceSpeChar(info.getAlarmDesc()));
			holder.tvRemindTime.setText(info.getReportTimeString());
		}
		else if (item instanceof String)
		{
			String date = (String) item;
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_remind_date_item, parent,false);
			TextView dateView = (TextView) convertView.findViewById(R.id.remind_date_text);
			dateView.setText(date);
			// Date header rows are marked not clickable, unlike reminder rows.
			convertView.setClickable(false);
		}
		return convertView;
	}
	
	public int getTypeIcon(int type)
	{
		 int icon;
		 // Types 8 and 9 share the full-power icon; every code not listed, such as 2, 5 or 7, gets
		 // the default icon.
		 switch (type)
		 {
			case 1:
				icon = R.drawable.icon_remind_lowpower;
				break;
			case 3:
				icon = R.drawable.icon_remind_inregion;
				break;
			case 4:
				icon = R.drawable.icon_remind_outregion;
				break;
			case 6:
				icon = R.drawable.icon_remind_sos;
				break;
			case 8:
			case 9:
				icon = R.drawable.icon_remind_fullpower;
				break;
			default:
				icon = R.drawable.icon_remind_default;
				break;
		}
		return icon;
	}

	public class ViewHolder
	{
		ImageView ivRemindType;
		TextView tvRemindType;
		TextView tvRemindDesc;
		TextView tvRemindTime;
	}
}
