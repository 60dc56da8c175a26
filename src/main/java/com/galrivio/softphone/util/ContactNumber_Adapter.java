/*
 * Builds the rows of a single contact's phone-number list, where each row shows the number's
 * label, the number, its rate and buttons to call or message it. getView inflates a row once and
 * caches its views in a ViewHolder, then re-binds text, colour and visibility for each position.
 * The number turns a different colour when it appears in CallLogInfoActivity.callNumber.
 * RateQueryOperate delivers the rate through a listener that shows or hides the rate text. The
 * call button dials through CallOperation_v2 only when Util.callClick allows it. The message
 * button's result depends on Util.MessageIsShow and on the number's country code.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.ContactTelList;
import com.galrivio.softphone.entity.DBBeanConversation;
import com.galrivio.softphone.ratequery.control.RateQueryOperate;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.CallLogInfoActivity;
import com.galrivio.softphone.ui.MessageDetailsActivity;

import java.util.List;

/**
 * 本类为联系人详情中拨号二级界面联系人号码适配器 即联系人信息中联系方式的适配器
 */
public class ContactNumber_Adapter extends BaseAdapter {

	/** 此集合里存放了该联系人的所有号码对象 */
	List<ContactTelList> lists;
	/** 上下文对象 */
	Context mContext;

	/**
	 * 使用此构造方法实例化本对象
	 * 
	 * @param mContext
	 *            第一个参数为上下文对象
	 * @param lists
	 *            第二个参数为存有联系人所有号码的链表
	 */
	public ContactNumber_Adapter(Context mContext, List<ContactTelList> lists) {
		super();
		this.mContext = mContext;
		this.lists = lists;
	}

	/**
	 * 获取该联系人有多少个手机号码
	 */
	@Override
	public int getCount() {
		// The constructor's list must not be null, because its size is the row count.
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are never looked up through getItem; getView reads lists directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 重写获取单个控件的方法
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 定义一个视图持有者
		final ViewHolder holder;

		View view;

		if (convertView == null) {
			holder = new ViewHolder();
			// 若为空view=null,则加载号码列表项布局文件作为一个视图容器
			view = View.inflate(mContext, R.layout.contact_user_number_list,
					null);
			// 从容器中查找并实例化TextView对象
			holder.contact_number_label = (TextView) view.findViewById(R.id.contact_number_label);
			// 从容器中查找并实例化TextView对象
			holder.contact_number = (TextView) view.findViewById(R.id.contact_number);
			// 从容器中查找并实例化TextView对象
			holder.contact_number_rate = (TextView) view.findViewById(R.id.contact_number_rate);
			// 找到联系人详情中呼叫按钮对象
			holder.contactusernumber_freecall = (ImageView) view.findViewById(R.id.contactusernumber_freecall);
			// 找到联系人详情中发送信息按钮
			holder.contactusernumber_mail = (ImageView) view.findViewById(R.id.contactusernumber_mail);
			// Label and rate colours, backgrounds and mail-button visibility are set only when a
			// row is first inflated, so a recycled row keeps them.
			holder.contact_number_label.setTextColor(UIControl.createColorSelector(
					mContext, "common_onecolor", ""));
			// This default number colour is replaced on every bind by the call-log check further
			// down.
			holder.contact_number.setTextColor(UIControl.createColorSelector(
					mContext, "common_twocolor", ""));
			holder.contact_number_rate.setTextColor(UIControl
					.createColorSelector(mContext, "common_threecolor", ""));
			UIControl
					.setViewBackGroundRes(holder.contactusernumber_freecall,
							"icon_dial_green.webp", null, null);
			UIControl.setViewBackGroundRes(holder.contactusernumber_mail,
					"icon_dial_mail.webp", null, null);
			
			// Gives the whole row a state background built from three named resources.
			UIControl.setViewBackGroundRes(view,
					"listview_click.xml",
					"bg_row_public_white.webp",
					"bg_row_public_mouseover.webp");
			
			// 判断发送消息是不是显示，如需显示执行代码不显示则隐藏
			if (Util.MessageIsShow() < 4) {
				// 如果开关是关闭的就将其隐藏
				holder.contactusernumber_mail.setVisibility(android.view.View.GONE);
			}
			// 将该视图持有者与该view绑定
			view.setTag(holder);
		} else {
			// 从view 中取出holder
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// 若该号码在通话记录号码中，则设置颜色为其他色值，以与其它号码相区别
		if (CallLogInfoActivity.callNumber.contains(lists.get(position)
				.getPhonenumber())) {
			holder.contact_number.setTextColor(UIControl.createColorSelector(
					mContext, "common_fivecolor", ""));
		} else {
			holder.contact_number.setTextColor(UIControl.createColorSelector(
					mContext, "common_twocolor", ""));
		}
		// 设置号码到TextView上，以显示在UI上
		holder.contact_number.setText(lists.get(position).getPhonenumber());
		// 判断该号码的标签是否为空
		if (!lists.get(position).getLabel().equals("")) {
			// 若不为空，首先显示标签TextView
			holder.contact_number_label.setVisibility(View.VISIBLE);
			// 向标签所在TextView中设置号码的标签
			holder.contact_number_label.setText(lists.get(position).getLabel());

		} else {
			// 若标签为空，则将标签TextView隐藏
			holder.contact_number_label.setVisibility(View.GONE);
		}

		// 实例化费率查询对象
		RateQueryOperate operate = new RateQueryOperate();
		// 执行List集合中位置为position号码的费率查询
		operate.loadRate(lists.get(position).getPhonenumber(),
				new RateQueryOperate.onLoadRateListener() {
					@Override
					public void onLoadRate(String rate, String number) {
						// A null or empty rate clears and hides the view, so a recycled row never
						// keeps the rate of the number it showed before.
						if (rate != null && !rate.equals("")) {
							holder.contact_number_rate.setVisibility(View.VISIBLE);
							holder.contact_number_rate.setText(rate);
						}
						else
						{
							holder.contact_number_rate.setText("");
							holder.contact_number_rate.setVisibility(View.GONE);
						}
					}
				}, mContext);
		// 绑定呼叫按钮控件点击监听事件
		holder.contactusernumber_freecall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断通话是否为快速点击
				boolean isFastClick = Util.callClick();
				// The call goes ahead only when callClick returns true; a false result ignores the
				// tap.
				if (isFastClick) {
					//实例化拨号操作对象
					CallOperation_v2 call = new CallOperation_v2(mContext);
					//执行呼叫
					call.makeCall(lists.get(position).getPhonenumber(), null);
				}
			}
		});
		holder.contactusernumber_mail
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//获取号码对象
						final String  number=lists.get(position).getPhonenumber();
						if(Util.MessageIsShow()!=0)//判断是否开启短信
						{
							// A value of 1 only shows the is_open toast, while any other non-zero
							// value goes on to check the number.
							if (Util.MessageIsShow() != 1) 
							{
								// Special characters are stripped before the lookup, and
								// checkNumber's result and its info must be non-null for the
								// country-code check.
								final DBBeanConversation dbMessage = Util
										.checkNumber(mContext, Util.deleteAllSpecialCha(number));

								// Only country code 86 opens the message screen, with the
								// conversation passed as a serializable extra under messageInfo;
								// any other code shows a toast instead.
								if (dbMessage.getInfo().getCountryCode().equals("86")) 
								{
									Intent intent = new Intent(mContext,
											MessageDetailsActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("messageInfo", dbMessage);
									intent.putExtras(bundle);
									mContext.startActivity(intent);

								}
								else 
								{
									
									Toast.makeText(mContext,
											R.string.only_chinese_number,
											Toast.LENGTH_SHORT).show();
								}
							}
							else 
							{
								
								Toast.makeText(mContext, R.string.is_open, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		// 将视图返回给ListView
		return view;
	}

	/**
	 * 视图持有者，缓存列表项中的控件
	 */
	class ViewHolder {
		// TextView存放号码的费率
		TextView contact_number_rate;
		// 呼叫按钮
		ImageView contactusernumber_freecall;
		// 发送按钮
		ImageView contactusernumber_mail;
		// 存放号码的标签TextView
		TextView contact_number_label;
		// 存放联系人号码的TextView
		TextView contact_number;
	}

}
