/*
 * Binds a shopping cart list to rows, where each entry is either a product row of type "cell" or
 * the summary row of type "total", and the handlers read the summary from the last list entry.
 * Product rows get a delete icon, minus and plus buttons and a tappable quantity that opens an
 * edit dialog. Each of these actions sends a request through NetProxyManager with mHandler as the
 * callback target and edits the beans in place. The summary's count and price strings are adjusted
 * by the difference each change makes. The list is redrawn when mHandler gets an edit-number or
 * delete-cart message.
 */
package com.caltarel.diving.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.bean.ShoppingCartBean;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.CustomUtils;
import com.caltarel.diving.utils.ToastUtil;

import java.math.BigDecimal;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ShoppingCartAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Shared by reference with the caller, and the delete paths remove entries from it. The
	 * handlers treat its last entry as the total row, so that entry has to stay last.
	 */
	private List<ShoppingCartBean> mShoppingCartBeans;

	public ShoppingCartAdapter(Context context,
			List<ShoppingCartBean> shoppingCartBeans) {
		mContext = context;
		mShoppingCartBeans = shoppingCartBeans;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. The click handlers find the total row at getCount() - 1.
		return mShoppingCartBeans == null ? 0 : mShoppingCartBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mShoppingCartBeans == null ? null : mShoppingCartBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Inflates a fresh row on each call and does not use contentView. Position modulo size
		// leaves any valid index unchanged, e.g. 2 % 5 is 2.
		final ShoppingCartBean shoppingCartBean = mShoppingCartBeans.get(position% mShoppingCartBeans.size());
		View view = LayoutInflater.from(mContext).inflate(R.layout.shopping_cart_item, null);
		TextView bill_name = (TextView) view.findViewById(R.id.bill_name);
		bill_name.setText(shoppingCartBean.getName());
		final TextView commodity_num = (TextView) view.findViewById(R.id.commodity_num);
		TextView commodity_price = (TextView) view.findViewById(R.id.commodity_price);
		ImageView iv = (ImageView) view.findViewById(R.id.delete);
		// Quantity at bind time, shown in the row. Every handler below computes its change against
		// what the bean holds at click time, so a second tap before the redraw goes on from the first.
		final String num = shoppingCartBean.getNum();
		if(num != null){
			commodity_num.setText(num);
		}
		//总的隐藏掉
		iv.setVisibility(View.GONE);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		icon.setVisibility(View.GONE);
		View reduce_num = view.findViewById(R.id.reduce_num);
		reduce_num.setVisibility(View.GONE);
		View add_num = view.findViewById(R.id.add_num);
		add_num.setVisibility(View.GONE);
		commodity_num.setVisibility(View.GONE);
		View modify_num_layout = view.findViewById(R.id.modify_num_layout);
		modify_num_layout.setVisibility(View.GONE);

		// getType() is compared to "cell" and "total"; any other value keeps the name-only row
		// built above.
		if(shoppingCartBean.getType().equals("cell")){
			//商品
			//颜色和尺寸
			if(shoppingCartBean.getSelect_color() == null && shoppingCartBean.getSelect_size() == null){
				view.findViewById(R.id.color_size_layout).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.color_size_layout).setVisibility(View.VISIBLE);
				if(shoppingCartBean.getSelect_color() != null){
					TextView select_color = (TextView) view.findViewById(R.id.select_color);
					select_color.setText(shoppingCartBean.getSelect_color());
				}
				if(shoppingCartBean.getSelect_size() != null){
					TextView select_size = (TextView) view.findViewById(R.id.select_size);
					select_size.setText(shoppingCartBean.getSelect_size());
				}
			}
			// Product rows re-show the delete icon, picture and quantity controls that were hidden
			// above.
			iv.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			//设置可以修改数量
			modify_num_layout.setVisibility(View.VISIBLE);
			reduce_num.setVisibility(View.VISIBLE);
			add_num.setVisibility(View.VISIBLE);
			commodity_num.setVisibility(View.VISIBLE);
			//添加删除监听器
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the quantity at click time, requests the delete, then subtracts this
					// row from the total. With a total of 10 items at 100 and this row at 3 ×
					// 12.5, the total becomes 7 and 62.5.
					String num = shoppingCartBean.getNum();
					NetProxyManager.getInstance().toGetDelCart(mHandler, BaseApplication.getInstance().getmTokenId(),
							shoppingCartBean.getId());
					//更新总的数量和总的金额
					final ShoppingCartBean totalShoppingCart = mShoppingCartBeans.get(getCount() -1);
					String totalNum = totalShoppingCart.getNum();
					String totalPrice = totalShoppingCart.getPrice();
					//更新商品总数量和总金额
					totalShoppingCart.setNum(String.valueOf(Integer.valueOf(totalNum)-Integer.valueOf(num)));
					totalShoppingCart.setPrice(String.valueOf(new BigDecimal(totalPrice).subtract(new BigDecimal(num).multiply(new BigDecimal(shoppingCartBean.getUnitPrice()))).doubleValue()));
					// Removes this bean from the shared list (List.remove matches with equals).
					// Rows are rebuilt from the list when mHandler receives the delete-cart
					// message and calls notifyDataSetChanged.
					mShoppingCartBeans.remove(shoppingCartBean);
				}
			});
			if(shoppingCartBean.getIcon() != null){
				// The icon path is appended to a fixed site prefix.
				ImageManager.loadImage("http://www.shop.example/"+shoppingCartBean.getIcon(), icon, R.drawable.default_image_no_side);
			}
			// For business type BT06 the minus and plus buttons and the quantity stay visible but
			// get no listeners, so taps on them do nothing.
			if("BT06".equals(shoppingCartBean.getBusinessType())){
				//此类型不可修改数量
			}else{
				//数量
				final String numStr = commodity_num.getText().toString();
				// numStr is the text set from the bean above, or the layout's own text when the
				// bean's num is null. At exactly "1" the minus button is disabled and gets no
				// listener, so the quantity can only go up until the row is rebuilt.
				if(numStr.toString().equals("1")){
					reduce_num.setEnabled(false);
				}else{
					reduce_num.setEnabled(true);
					//更新商品数量
					reduce_num.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starts from the bean's quantity, which an earlier tap may have lowered
							// already; it goes no lower than 1 here.
							String num = shoppingCartBean.getNum();
							// parseInt needs a whole-number string here, and the count arithmetic
							// below relies on the same.
							int numInt = Integer.parseInt(num);
							numInt--;
							if(numInt < 1){
								return;
							}
							//获取总数
							final ShoppingCartBean totalShoppingCart = mShoppingCartBeans.get(getCount() -1);
							String totalNum = totalShoppingCart.getNum();
							String totalPrice = totalShoppingCart.getPrice();
							// The request goes out before the local totals change, and the local
							// values are set at once without waiting for a reply.
							NetProxyManager.getInstance().toGetModifyNumber(mHandler, BaseApplication.getInstance().getmTokenId(),shoppingCartBean.getId(), String.valueOf(numInt));
							// Worked example: going from quantity 4 to 3 at unit price 10 adds -1
							// × 10 to the total price, so 80 becomes "70.0", and the total count
							// drops by one.
							totalShoppingCart.setPrice(String.valueOf(new BigDecimal(totalPrice).add(new BigDecimal(numInt-Integer.valueOf(num)).multiply(new BigDecimal(shoppingCartBean.getUnitPrice()))).doubleValue()));
							totalShoppingCart.setNum(String.valueOf(Integer.valueOf(totalNum)+numInt-Integer.valueOf(num)));
							//更新商品数量
							shoppingCartBean.setNum(String.valueOf(numInt));
							// The row's own price is recomputed as quantity × unit price, e.g. 3 ×
							// 10 gives "30.0".
							shoppingCartBean.setPrice(String.valueOf(new BigDecimal(numInt).multiply(new BigDecimal(shoppingCartBean.getUnitPrice())).doubleValue()));
						}
					});
				}
				add_num.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same steps as the minus handler with +1 and no upper limit. Going from 4
						// to 5 at 10 raises the total price by 10 and the total count by 1.
						String num = shoppingCartBean.getNum();
						int numInt = Integer.parseInt(num);
						numInt++;
						//获取总数
						final ShoppingCartBean totalShoppingCart = mShoppingCartBeans.get(getCount() -1);
						String totalNum = totalShoppingCart.getNum();
						String totalPrice = totalShoppingCart.getPrice();
						NetProxyManager.getInstance().toGetModifyNumber(mHandler, BaseApplication.getInstance().getmTokenId(),shoppingCartBean.getId(), String.valueOf(numInt));
						totalShoppingCart.setPrice(String.valueOf(new BigDecimal(totalPrice).add(new BigDecimal(numInt-Integer.valueOf(num)).multiply(new BigDecimal(shoppingCartBean.getUnitPrice()))).doubleValue()));
						totalShoppingCart.setNum(String.valueOf(Integer.valueOf(totalNum)+numInt-Integer.valueOf(num)));
						//更新商品数量
						shoppingCartBean.setNum(String.valueOf(numInt));
						shoppingCartBean.setPrice(String.valueOf(new BigDecimal(numInt).multiply(new BigDecimal(shoppingCartBean.getUnitPrice())).doubleValue()));
					}
				});
				//中间的也可以点击
				commodity_num.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new dialog is built on each tap, and its window is sized below before
						// show().
						final Dialog modifyDialog = new Dialog(mContext, R.style.waitDialogTheme);
						modifyDialog.setContentView(R.layout.modify_num_layout);
						final EditText num_et = (EditText) modifyDialog.findViewById(R.id.num_et);
						View btn_cancel = modifyDialog.findViewById(R.id.btn_cancel);
						btn_cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								modifyDialog.dismiss();
							}
						});
						//确定按钮
						View ok = modifyDialog.findViewById(R.id.ok);
						ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The current quantity is read when OK is pressed, so the deltas
								// below start from the bean's latest value.
								String num = shoppingCartBean.getNum();
								Editable editable = num_et.getText();
								// Empty or non-numeric input skips every change and just closes
								// the dialog.
								if(editable != null && CustomUtils.isNumeric(editable.toString())){
									String numET = editable.toString();
									//不需要更改
									if(numET.equals(num)){
										// Entering the current quantity returns here before the
										// dismiss call, which leaves the dialog open.
										return;
									}else{
										if(!CustomUtils.isNumeric(numET)){
											ToastUtil.showShort(mContext,R.string.is_not_num);
											return;
										}else{
											//获取总数
											final ShoppingCartBean totalShoppingCart = mShoppingCartBeans.get(getCount() -1);
											String totalNum = totalShoppingCart.getNum();
											String totalPrice = totalShoppingCart.getPrice();
											//如果是0的话,需要删除掉改商店
											if(numET.equals("0")){
												NetProxyManager.getInstance().toGetDelCart(mHandler, BaseApplication.getInstance().getmTokenId(),
														shoppingCartBean.getId());
												//更新商品总数量和总金额
												totalShoppingCart.setNum(String.valueOf(Integer.valueOf(totalNum)-Integer.valueOf(num)));
												totalShoppingCart.setPrice(String.valueOf(new BigDecimal(totalPrice).subtract(new BigDecimal(num).multiply(new BigDecimal(shoppingCartBean.getUnitPrice()))).doubleValue()));
												mShoppingCartBeans.remove(shoppingCartBean);
											}else{
												NetProxyManager.getInstance().toGetModifyNumber(mHandler, BaseApplication.getInstance().getmTokenId(),shoppingCartBean.getId(), numET);
												// The price delta is decimal and the count delta
												// uses int. For example, going from 2 to 5 at 10.0
												// adds 30.0 and 3 items.
												totalShoppingCart.setPrice(String.valueOf(new BigDecimal(totalPrice).add(new BigDecimal(numET).subtract(new BigDecimal(num)).multiply(new BigDecimal(shoppingCartBean.getUnitPrice()))).doubleValue()));
												totalShoppingCart.setNum(String.valueOf(Integer.valueOf(totalNum)+Integer.valueOf(numET)-Integer.valueOf(num)));
												//更新商品数量
												shoppingCartBean.setNum(numET);
												// The row price is recomputed as the typed quantity
												// × unit price.
												shoppingCartBean.setPrice(String.valueOf(new BigDecimal(numET).multiply(new BigDecimal(shoppingCartBean.getUnitPrice())).doubleValue()));
											}
										}
									}
								}
								modifyDialog.dismiss();
							}
						});
						Window dialogWindow = modifyDialog.getWindow();
						dialogWindow.setGravity(Gravity.CENTER);
						//设置窗体参数
						WindowManager.LayoutParams lp = dialogWindow.getAttributes();
						DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
						lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						// The dialog takes three quarters of the screen width, e.g. 1080 px gives
						// 810 px, and its height follows its content.
						lp.width = dm.widthPixels * 3 / 4;
						dialogWindow.setAttributes(lp);
						modifyDialog.show();
					}
				});
			}
			// Product rows display the unit price, not the per-row price kept in the bean.
			commodity_price.setText(shoppingCartBean.getUnitPrice());
		}else if(shoppingCartBean.getType().equals("total")){
			//总的
			view.findViewById(R.id.color_size_layout).setVisibility(View.GONE);
			// The total row shows its accumulated price string, which the handlers store as a
			// double's text such as "62.5".
			String price = shoppingCartBean.getPrice();
			if(price != null){
				commodity_price.setText(price);
			}
		}
		return view;
	}


	/**
	 * Both message codes lead to the same redraw, and other codes are ignored. getView then
	 * rebuilds the rows from the beans the handlers have already updated.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MessageContants.MSG_ORDER_EDIT_NUMBER:
				notifyDataSetChanged();
				break;
			case MessageContants.MSG_ORDER_DEL_CART:
				notifyDataSetChanged();
				break;
			}
		}
	};
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
