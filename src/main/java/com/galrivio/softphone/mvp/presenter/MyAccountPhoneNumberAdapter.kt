/*
 * Binds account phone entries into RecyclerView rows. The `type` string picks which MyAccountInfo
 * class each list element is cast to and which row views are shown. Row taps go to one optional
 * listener, which receives the row view and its position.
 */
package com.galrivio.softphone.mvp.presenter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galrivio.softphone.R
import com.galrivio.softphone.mvp.model.MyAccountInfo
import com.galrivio.softphone.util.Util

/**
 * @describe 点击状态为 "0" 时隐藏箭头
 */
public class MyAccountPhoneNumberAdapter(var mContext: Context, var list :List<Any>, var type : String) :
        RecyclerView.Adapter<MyAccountPhoneNumberAdapter.MyViewHolder>(){

    var mOnItemClickListener: onItemClickListener? = null

    fun setOnClickListener(mOnItemClickListener: onItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAccountPhoneNumberAdapter.MyViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.myaccount_phone_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The label and arrow are reset on every bind because holders are recycled. Without this,
        // a row reused from an item with click "0" would keep its arrow hidden, or a reused row
        // would keep its SIP label.
        holder?.itemPhoneLabel?.text = Util.getNetWorkName(mContext)
        holder?.itemArrow?.visibility = View.VISIBLE
        // `type` must match the element class: "DID" means DIDs, "China Number" means ChinaNumber,
        // and any other string means otherAccountList. A mismatch throws ClassCastException at the
        // cast.
        if (type.equals("DID")){
            val dids = list[position] as MyAccountInfo.DIDs
            holder?.itemFlagCountry?.setBackgroundResource(Util.getflag(dids.countryCode, dids.nationCode, "small"))
            holder?.itemFlagCountry?.visibility = View.VISIBLE
            holder?.itemPhoneTitle?.visibility = View.GONE
            holder?.itemPhone?.text = dids.phoneNumber
            // Only "SIP" replaces the label; any other jumpto value keeps the network name set
            // above.
            if (dids.jumpto.equals("SIP")){
                holder?.itemPhoneLabel?.setText(R.string.myaccount_phone_label_1)
            }
            if (dids.click.equals("0")){
                holder?.itemArrow?.visibility = View.INVISIBLE
            }
        }else if (type.equals("China Number")){
            holder?.itemFlagCountry?.visibility = View.GONE
            holder?.itemPhoneTitle?.visibility = View.VISIBLE
            val number = list[position] as MyAccountInfo.ChinaNumber
            holder?.itemPhone?.text = number.phoneNumber
            if (number.jumpto.equals("SIP")){
                holder?.itemPhoneLabel?.setText(R.string.myaccount_phone_label_1)
            }
            if (number.click.equals("0")){
                holder?.itemArrow?.visibility = View.INVISIBLE
            }
        }else {
            // This fallback hides both the flag and the title, uses a fixed label, and never hides
            // the arrow.
            val list1 = list[position] as MyAccountInfo.otherAccountList
            holder?.itemFlagCountry?.visibility = View.GONE
            holder?.itemPhoneTitle?.visibility = View.GONE
            holder?.itemPhone?.text = list1.phoneNumber
            holder?.itemPhoneLabel?.setText(R.string.myaccount_phone_label_2)
        }

        // The tap is dropped if no listener is set at that moment. The position passed is the one
        // captured when the row was bound.
        holder?.itemView?.setOnClickListener{
            if (mOnItemClickListener != null) {
                mOnItemClickListener?.onItemClick(holder.itemView, position)
            }
        }
    }

    /**
     * The five child views are looked up once per inflated row, not on each bind.
     */
    class MyViewHolder constructor(view : View) : RecyclerView.ViewHolder(view) {
        var itemFlagCountry : ImageView? = view.findViewById(R.id.item_flag_country)
        var itemPhoneTitle : TextView? = view.findViewById(R.id.item_phone_title)
        var itemPhone : TextView? = view.findViewById(R.id.item_phone)
        var itemPhoneLabel : TextView? = view.findViewById(R.id.item_phone_label)
        var itemArrow : ImageView? = view.findViewById(R.id.item_arrow)
    }

}
