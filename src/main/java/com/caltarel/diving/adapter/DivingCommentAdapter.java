/*
 * Lists comments, each showing the commenter's name, avatar, formatted time and text, plus a reply
 * marker with the parent comment's author when there is one. Rows are recycled through a holder in
 * the view tag. Tapping an avatar opens that user's profile screen unless the user is the
 * signed-in account. Count and item lookups read the list without a null check, so the list passed
 * to the constructor has to be non-null.
 */
package com.caltarel.diving.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.bean.DivingCommentBean;
import com.caltarel.diving.personinfo.DiveFriendPersonInfo;
import com.caltarel.diving.utils.DateUtil;

import java.util.ArrayList;

public class DivingCommentAdapter extends BaseAdapter {
	
	private ArrayList<DivingCommentBean> mCommentList;
	private LayoutInflater inflater;
	/**
	 * The activity serves two jobs: it inflates rows and it starts the profile screen.
	 */
	private Activity mActivity;

	public DivingCommentAdapter(ArrayList<DivingCommentBean> mCommentList, Activity mActivity) {
        this.mCommentList = mCommentList;
        this.mActivity = mActivity;
		inflater = LayoutInflater.from(this.mActivity);
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
            holder.left_space = convertView.findViewById(R.id.left_space);
            holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.parent_name = (TextView) convertView.findViewById(R.id.parent_name);
			holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.point = (TextView) convertView.findViewById(R.id.point);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.header = (ImageView) convertView.findViewById(R.id.header);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DivingCommentBean commentBean = mCommentList.get(pos%mCommentList.size());

        // A non-null parent nickname marks the comment as a reply. The four reply views are shown
        // or hidden on every bind, so a recycled row does not keep the previous comment's state.
        // The parent user object itself has to be non-null for this check.
        if (commentBean.getParentCommentUser().getNickname() != null) {
            holder.left_space.setVisibility(View.VISIBLE);
            holder.reply.setVisibility(View.VISIBLE);
            holder.parent_name.setVisibility(View.VISIBLE);
            holder.point.setVisibility(View.VISIBLE);
            holder.parent_name.setText(commentBean.getParentCommentUser().getNickname());
        } else {
            holder.left_space.setVisibility(View.GONE);
            holder.reply.setVisibility(View.GONE);
            holder.parent_name.setVisibility(View.GONE);
            holder.point.setVisibility(View.GONE);
        }
		holder.name.setText(commentBean.getCommentUser().getNickname());
		holder.time.setText(DateUtil.convertTimeToFormat(commentBean.getAddtime()));
		holder.content.setText(commentBean.getComment());
		ImageManager.loadImage(commentBean.getCommentUser().getHeaderIcon(), holder.header, R.drawable.activity_comment_header);

        // The id is captured as final for the click listener. The listener is replaced on each
        // bind, so a recycled row opens the profile of the comment it currently shows.
        final String id =  commentBean.getCommentUser().getId();
        holder.header.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The id is compared with the application's current account id, so tapping your
                // own avatar does nothing. Otherwise the id travels to the profile screen as the
                // "accountId" extra.
                if (!id.equals(BaseApplication.getInstance().getAccountId())) {
                Intent intent = new Intent();
                intent.setClass(mActivity, DiveFriendPersonInfo.class);
                intent.putExtra("accountId", id);
                mActivity.startActivity(intent);
                }
            }
        });

		return convertView;
	}

	private class ViewHolder {
        public View left_space;
        public TextView reply;
		public TextView parent_name;
		public TextView name;
        public TextView point;
		public TextView time;
		public TextView content;
		public ImageView header;
	}

}
