/*
 * Shows the account details screen. onCreate builds a request body from stored preferences and
 * passes it, with the companion handler, to the presenter. Rendering starts only when that handler
 * receives a message. Message 288 re-renders the basic-info block, the other-account list and,
 * when the presenter allows it, the usage block. The usage block can in turn show the in-China
 * package and addition blocks. Any other message shows a failure toast. Tapping a phone entry
 * opens the number settings screen, and its return triggers a refetch. Tapping another account
 * refetches with that account's id, so the screen re-renders in place.
 */
package com.galrivio.softphone.mvp.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.galrivio.softphone.R
import com.galrivio.softphone.entity.DID
import com.galrivio.softphone.mvp.model.MyAccountInfo
import com.galrivio.softphone.mvp.presenter.MyAccountPhoneNumberAdapter
import com.galrivio.softphone.mvp.presenter.MyAccountPresenter
import com.galrivio.softphone.mvp.presenter.onItemClickListener
import com.galrivio.softphone.ui.BaseActivity
import com.galrivio.softphone.ui.VDIDSetting
import com.galrivio.softphone.util.Flurry
import com.galrivio.softphone.util.Util
import com.galrivio.softphone.view.AutoLinearManger
import com.galrivio.softphone.view.CustomToast

/**
 * Implements View.OnClickListener only for the back arrow registered in initTitle.
 */
class MyAccount : BaseActivity(),View.OnClickListener{

    /**
     * Created in onCreate after the handler is assigned and before the first request. Several
     * render methods dereference it with !!, so they must not run before that point.
     */
    private var mPresenter : MyAccountPresenter? = null
    companion object {
        /**
         * Held in the companion and cleared in onDestroy; each onCreate
         * overwrites it. getMyAccountDetails always receives whichever handler was assigned last.
         */
        var mHandler: Handler?=null
    }
    /**
     * Set to true only in onDestroy. The 288 branch checks it so that a message delivered after
     * destruction skips all view updates.
     */
    private var onStop = false
    /**
     * Holds the list handed to phoneAdapter. The item click listener indexes it by adapter
     * position, so it must be the same list the adapter shows. It is only replaced when the new
     * list is non-empty.
     */
    var phoneList : List<Any>? = null
    /**
     * Same role as phoneList, but for the other-account adapter. Its click listener reads it by
     * position.
     */
    var accountList: List<Any>? = null
    private var phoneAdapter:MyAccountPhoneNumberAdapter? = null
    private var otherAccountAdapter:MyAccountPhoneNumberAdapter? = null
    /**
     * Used only when launching VDIDSetting. onActivityResult refetches for this code whatever the
     * resultCode is.
     */
    private val REQUEST_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)
        // Assigned before the presenter exists and before the request is made, so
        // getMyAccountDetails receives a non-null handler. Handler() with no arguments binds to
        // the looper of the thread that creates it, here the main thread.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                when (msg?.what) {
                    // account details loaded
                    288 -> {
                        if(!onStop){
                        // Each refresh scrolls back to the top, because choosing another account
                        // re-renders this same screen in place.
                        findViewById<ScrollView>(R.id.myaccount_scroll).fullScroll(ScrollView.FOCUS_UP)
                        // The usage and in-China blocks are reset to hidden on every refresh. The
                        // render methods only ever turn them on, so without this reset blocks from
                        // a previous account would stay visible.
                        findViewById<ConstraintLayout>(R.id.usage_info_layout).setVisibility(View.GONE)
                        findViewById<ConstraintLayout>(R.id.inchina_info_layout).setVisibility(View.GONE)
                        findViewById<ConstraintLayout>(R.id.inchina_info_addition_layout).setVisibility(View.GONE)
                        initBasicInfoView()
                        // When usage detail is not visible, the usage block stays hidden from the
                        // reset above.
                        if(mPresenter!!.usageDetailVisible()){
                            initUsageInfoView()
                        }

                        }
                    }
                    else -> {
                        // Reached for any other what value, and also for a null message, since
                        // msg?.what is then null. This branch does not check onStop.
                        CustomToast.makeText(this@MyAccount,getString(R.string.myaccount_failed),0).show()
                    }
                }
            }
        }
        initTitle()
        mPresenter = MyAccountPresenter(this)
        // acctId comes from preferences; a missing key yields an empty string.
        val body = HashMap<String, Any>()
        body["acctId"] = Util.getSharedPreferences().getString("accountid", "")
        // Phone is a hand-built string with unquoted keys and values inserted verbatim. For
        // example, local_number 5550100, country_code 1 and nation_code US give {
        // phoneNumber:"5550100",CountryCode:"1",NationCode:"US"}.
        body["Phone"] = "{ phoneNumber:\"" + Util.getSharedPreferences().getString("local_number", "") +
                "\",CountryCode:\"" + Util.getSharedPreferences().getString("country_code", "") + "\",NationCode:\"" +
                Util.getSharedPreferences().getString("nation_code", "") + "\"}"
        mPresenter?.getMyAccountDetails(mHandler,body)
        // initView runs after the request is issued and hides every block. Results therefore stay
        // visible only if they reach handleMessage as queued messages after onCreate returns.
        initView()

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rebuilds the body from preferences. It therefore refetches the stored account, not any
        // other account selected earlier, and it does so even when data is null or the result was
        // cancelled.
        if(requestCode == REQUEST_CODE){
            val body = HashMap<String, Any>()
            body["acctId"] = Util.getSharedPreferences().getString("accountid", "")
            body["Phone"] = "{ phoneNumber:\"" + Util.getSharedPreferences().getString("local_number", "") +
                    "\",CountryCode:\"" + Util.getSharedPreferences().getString("country_code", "") + "\",NationCode:\"" +
                    Util.getSharedPreferences().getString("nation_code", "") + "\"}"
            mPresenter?.getMyAccountDetails(mHandler,body)
        }
    }
    override fun onDestroy() {
       super.onDestroy()
       // Flagged before the handler is cleared, so a message already queued on the old Handler
       // object still skips the view updates.
       onStop = true
       mHandler = null
    }
    /**
     * The back arrow's click goes to onClick, which finishes the activity.
     */
    fun initTitle(){
        findViewById<TextView>(R.id.name).setText(R.string.setting_myaccount)
        findViewById<TextView>(R.id.name).setTextColor(resources.getColor(R.color.common_navbar_title))
        findViewById<View>(R.id.owner_title).setBackgroundResource(R.drawable.bg_navbar)
        findViewById<ImageView>(R.id.back).setBackgroundResource(R.drawable.back_view)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
    }

    /**
     * Hides all five blocks until the first 288 message arrives. The layout managers are set only
     * here, once. setHasFixedSize tells each RecyclerView that its size does not depend on adapter
     * contents.
     */
    fun initView(){
        findViewById<ConstraintLayout>(R.id.basic_info_layout).setVisibility(View.GONE)
        findViewById<ConstraintLayout>(R.id.usage_info_layout).setVisibility(View.GONE)
        findViewById<ConstraintLayout>(R.id.inchina_info_layout).setVisibility(View.GONE)
        findViewById<ConstraintLayout>(R.id.inchina_info_addition_layout).setVisibility(View.GONE)
        findViewById<ConstraintLayout>(R.id.other_info_layout).setVisibility(View.GONE)
        findViewById<RecyclerView>(R.id.recycler_phone).layoutManager = AutoLinearManger(this)
        findViewById<RecyclerView>(R.id.recycler_phone).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycler_other_account).layoutManager = AutoLinearManger(this)
        findViewById<RecyclerView>(R.id.recycler_other_account).setHasFixedSize(true)
    }

    /**
     * Fills the basic fields from the presenter, then shows the balance row and note by default.
     * They are hidden only when the balance is not visible and usage detail is visible. For
     * example, balance false with usage false keeps the balance shown.
     */
    fun initBasicInfoView(){
        findViewById<ConstraintLayout>(R.id.basic_info_layout).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.basic_info_name).setText(mPresenter?.getBasicInfo()?.userName)
        findViewById<TextView>(R.id.basic_info_phone_title).setText(mPresenter?.getPhoneTitleText())
        findViewById<TextView>(R.id.basic_info_phone).setText(mPresenter?.getBasicInfo()?.phoneNumber)
        findViewById<TextView>(R.id.basic_info_plan).setText(mPresenter?.getBasicInfo()?.plan)
        findViewById<TextView>(R.id.basic_info_balance).setText(mPresenter?.getBasicInfo()?.balance)
        findViewById<TextView>(R.id.basic_info_billcycle).setText(mPresenter?.getBasicInfo()?.billingDate)
        findViewById<TextView>(R.id.basic_info_balance).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.basic_info_balance_title).setVisibility(View.VISIBLE)
        findViewById<View>(R.id.line_balance).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.basic_info_note).setVisibility(View.VISIBLE)
        // Decision table: balance visible means shown; balance hidden with usage visible means
        // hidden; balance hidden with usage hidden means shown.
        if(!mPresenter!!.getBalanceVisible()){
            if(mPresenter!!.usageDetailVisible()){
                findViewById<TextView>(R.id.basic_info_balance).setVisibility(View.GONE)
                findViewById<TextView>(R.id.basic_info_balance_title).setVisibility(View.GONE)
                findViewById<View>(R.id.line_balance).setVisibility(View.GONE)
                findViewById<TextView>(R.id.basic_info_note).setVisibility(View.GONE)
            }
        }
        // Requires getBasicPones to return a non-null list; a null list makes !! throw. Only a
        // non-empty list replaces phoneList and builds a new adapter.
        if(mPresenter?.getBasicPones()?.size!! > 0){
            findViewById<RecyclerView>(R.id.recycler_phone).setVisibility(View.VISIBLE)
            phoneList = mPresenter?.getBasicPones()
            // The exact text "China Number" picks that adapter mode. Any other value, including
            // null, falls to "DID", because Kotlin's nullable String.equals returns false for a
            // null receiver.
            if(mPresenter?.getBasicPhoneType().equals("China Number")){
                phoneAdapter = MyAccountPhoneNumberAdapter(this, phoneList!!,"China Number")
            }else{
                phoneAdapter = MyAccountPhoneNumberAdapter(this, phoneList!!,"DID")
            }
            findViewById<RecyclerView>(R.id.recycler_phone).adapter = phoneAdapter
        }else{
            // On an empty list, phoneList and phoneAdapter keep their previous values. The
            // listener below is then re-attached to the older adapter, if there is one.
            findViewById<RecyclerView>(R.id.recycler_phone).setVisibility(View.GONE)
        }
        // The listener reads phoneList and getBasicPhoneType at click time, not render time. Both
        // must still match the adapter when a user taps.
        phoneAdapter?.setOnClickListener(object :onItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // China Number entries are copied field by field into a fresh DIDs, so both
                // branches continue with one type. Entries must actually be ChinaNumber or DIDs to
                // match the type, or the cast throws ClassCastException.
                var theDID:MyAccountInfo.DIDs = MyAccountInfo().DIDs()
                if(mPresenter?.getBasicPhoneType().equals("China Number")){
                    theDID.phoneNumber = (phoneList?.get(position) as MyAccountInfo.ChinaNumber).phoneNumber
                    theDID.countryCode = (phoneList?.get(position) as MyAccountInfo.ChinaNumber).countryCode
                    theDID.nationCode = (phoneList?.get(position) as MyAccountInfo.ChinaNumber).nationCode
                    theDID.click = (phoneList?.get(position) as MyAccountInfo.ChinaNumber).click
                    theDID.jumpto = (phoneList?.get(position) as MyAccountInfo.ChinaNumber).jumpto
                }else{
                    // Here the list element itself is used, not a copy.
                    theDID = (phoneList?.get(position) as MyAccountInfo.DIDs)
                }
                // Only entries whose click value is exactly "1" open the settings screen. Any
                // other value, including null, does nothing.
                if(theDID?.click.equals("1")){
                    val intent = Intent()
                    val theNumber = DID()
                    theNumber.countrycode = theDID?.countryCode
                    theNumber.jumpto = theDID.jumpto
                    theNumber.nationcode = theDID.nationCode
                    theNumber.numberType = "MOBO"
                    // Keeps the text after the first hyphen: "1-5550100" becomes "5550100". With
                    // no hyphen, indexOf returns -1, so the start index is 0 and the whole number
                    // is kept.
                    theNumber.setDID(theDID.phoneNumber.substring(theDID.phoneNumber.indexOf("-") + 1,theDID.phoneNumber.length))
                    intent.setClass(this@MyAccount,VDIDSetting::class.java)
                    intent.putExtra("DID",theNumber)
                    // The result returns to onActivityResult with REQUEST_CODE, which triggers a
                    // refetch of the stored account.
                    startActivityForResult(intent,REQUEST_CODE)
                    // Logs an analytics event with one fixed parameter each time the settings
                    // screen is opened.
                    val map = HashMap<String,String>()
                    map["VDID"] = "vdid_number_of_times"
                    Flurry.logEvent("IntoVDIDSetting",map)
                }
            }
        })
        // The other-account block is rebuilt on every basic-info refresh.
        initOtherAccountInfoView()
    }
    /**
     * First re-shows rows 1, 3 and 4 and their lines, undoing hides from an earlier render. It
     * then branches on getUsageTitle. Value 2 gets the layout with international voice plus
     * overage. Every other value gets the layout with international voice in row 2, and 1 or 4
     * trim it further. Row 2's visibility is never changed here.
     */
    fun initUsageInfoView(){
        findViewById<ConstraintLayout>(R.id.usage_info_layout).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.usage_info_name_1).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.usage_info_content_used_1).setVisibility(View.VISIBLE)
        findViewById<View>(R.id.line_usage_1).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.usage_info_name_3).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.usage_info_content_used_3).setVisibility(View.VISIBLE)
        findViewById<View>(R.id.line_usage_3).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.usage_info_name_4).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.usage_info_content_used_4).setVisibility(View.VISIBLE)
        findViewById<View>(R.id.line_usage_4).setVisibility(View.VISIBLE)
        if(mPresenter?.getUsageTitle() == 2){
            findViewById<TextView>(R.id.usage_info_name_1).setText(R.string.myaccount_usage_title_3)
            // Three-way format rule: "0" shows only the used amount; "Unlimited" shows the used
            // amount with the unlimited text; anything else shows used and limit. In that last
            // case, a non-"0" shared value adds the shared amount and the getShareBussiness text
            // for shareWith, four arguments in all.
            if(mPresenter?.getUsageDetails()?.internationalVoice.equals("0")){
                findViewById<TextView>(R.id.usage_info_content_used_1).setText(String.format(getString(R.string.myaccount_ca_content_1),mPresenter?.getUsageDetails()?.usedInternationalVoice))
            }else if(mPresenter?.getUsageDetails()?.internationalVoice.equals("Unlimited")){
                findViewById<TextView>(R.id.usage_info_content_used_1).setText(String.format(getString(R.string.myaccount_content_10),mPresenter?.getUsageDetails()?.usedInternationalVoice))
            }else{
                if(mPresenter?.getUsageDetails()?.sharedInernationalVoice.equals("0")){
                    findViewById<TextView>(R.id.usage_info_content_used_1).setText(String.format(getString(R.string.myaccount_content_2),mPresenter?.getUsageDetails()?.usedInternationalVoice,mPresenter?.getUsageDetails()?.internationalVoice))
                }else{
                    findViewById<TextView>(R.id.usage_info_content_used_1).setText(String.format(getString(R.string.myaccount_content_3),mPresenter?.getUsageDetails()?.usedInternationalVoice,
                            mPresenter?.getUsageDetails()?.internationalVoice,mPresenter?.getUsageDetails()?.sharedInernationalVoice,mPresenter?.getShareBussiness(mPresenter?.getUsageDetails()?.shareWith)))
                }
            }

            findViewById<TextView>(R.id.usage_info_name_2).setText(R.string.myaccount_usage_title_4)
            findViewById<TextView>(R.id.usage_info_content_used_2).setText(String.format(getString(R.string.myaccount_content_9),mPresenter?.getUsageDetails()?.internationVoiceOVER))
            // Hides rows 3 and 4, and also basic_info_note, which belongs to the basic block.
            // initBasicInfoView re-shows that note on the next refresh.
            hidePartUsageLayout()
            findViewById<TextView>(R.id.usage_info_note).setVisibility(View.GONE)
            // The package and addition blocks are independent, so both can appear together.
            if(mPresenter!!.hasPackage()){
                initInChinaInfoView()
            }
            if(mPresenter!!.showInChinaAddition()){
                // Must run after initInChinaInfoView, which turns the in-China note on. Reversing
                // the order would leave that note visible when both blocks show.
                initInChinaAdditionInfoView()
                findViewById<TextView>(R.id.inchina_info_note).setVisibility(View.GONE)
            }
            // The usage note, hidden above, comes back only when neither in-China block is shown.
            if(!mPresenter!!.hasPackage() && !mPresenter!!.showInChinaAddition()){
                findViewById<TextView>(R.id.usage_info_note).setVisibility(View.VISIBLE)
            }
        }else{
            // In this layout, row 2 shows international voice using the same three-way rule, and
            // row 1 is used for local voice.
            findViewById<TextView>(R.id.usage_info_name_2).setText(R.string.myaccount_usage_title_2)
            if(mPresenter?.getUsageDetails()?.internationalVoice.equals("0")){
                findViewById<TextView>(R.id.usage_info_content_used_2).setText(String.format(getString(R.string.myaccount_content_1),mPresenter?.getUsageDetails()?.usedInternationalVoice))
            }else if (mPresenter?.getUsageDetails()?.internationalVoice.equals("Unlimited")){
                findViewById<TextView>(R.id.usage_info_content_used_2).setText(String.format(getString(R.string.myaccount_content_10),mPresenter?.getUsageDetails()?.usedInternationalVoice))
            }else{
                if(mPresenter?.getUsageDetails()?.sharedInernationalVoice.equals("0")){
                    findViewById<TextView>(R.id.usage_info_content_used_2).setText(String.format(getString(R.string.myaccount_content_2),mPresenter?.getUsageDetails()?.usedInternationalVoice,mPresenter?.getUsageDetails()?.internationalVoice))
                }else{
                    findViewById<TextView>(R.id.usage_info_content_used_2).setText(String.format(getString(R.string.myaccount_content_3),mPresenter?.getUsageDetails()?.usedInternationalVoice,
                            mPresenter?.getUsageDetails()?.internationalVoice,mPresenter?.getUsageDetails()?.sharedInernationalVoice,mPresenter?.getShareBussiness(mPresenter?.getUsageDetails()?.shareWith)))
                }
            }
            findViewById<TextView>(R.id.usage_info_note).setVisibility(View.VISIBLE)
            // Titles 1 and 4 hide rows 1, 3 and 4 and their lines, leaving only row 2 and note_1.
            if(mPresenter?.getUsageTitle() == 1 || mPresenter?.getUsageTitle() == 4){
                hidePartUsageLayout()
                findViewById<TextView>(R.id.usage_info_name_1).setVisibility(View.GONE)
                findViewById<TextView>(R.id.usage_info_content_used_1).setVisibility(View.GONE)
                findViewById<View>(R.id.line_usage_1).setVisibility(View.GONE)
                findViewById<TextView>(R.id.usage_info_note).setText(R.string.myaccount_note_1)
            }else{
                findViewById<TextView>(R.id.usage_info_name_1).setText(R.string.myaccount_usage_title_1)
                // Local voice, SMS and data each follow the three-way rule. Data compares against
                // "0.00" rather than "0". So data "0" does not match and falls through to the
                // three-argument used, left and limit format.
                if(mPresenter?.getUsageDetails()?.localVoice.equals("0")){
                    findViewById<TextView>(R.id.usage_info_content_used_1).setText(String.format(getString(R.string.myaccount_content_1),mPresenter?.getUsageDetails()?.usedLocalVoice))
                }else if (mPresenter?.getUsageDetails()?.localVoice.equals("Unlimited")){
                    findViewById<TextView>(R.id.usage_info_content_used_1).setText(String.format(getString(R.string.myaccount_content_10),mPresenter?.getUsageDetails()?.usedLocalVoice))
                }else{
                    findViewById<TextView>(R.id.usage_info_content_used_1).setText(String.format(getString(R.string.myaccount_content_2),mPresenter?.getUsageDetails()?.usedLocalVoice,mPresenter?.getUsageDetails()?.localVoice))
                }
                findViewById<TextView>(R.id.usage_info_name_3).setText(R.string.myaccount_usage_title_5)
                if(mPresenter?.getUsageDetails()?.sms.equals("0")){
                    findViewById<TextView>(R.id.usage_info_content_used_3).setText(String.format(getString(R.string.myaccount_content_4),mPresenter?.getUsageDetails()?.usedSMS))
                }else if (mPresenter?.getUsageDetails()?.sms.equals("Unlimited")){
                    findViewById<TextView>(R.id.usage_info_content_used_3).setText(String.format(getString(R.string.myaccount_content_11),mPresenter?.getUsageDetails()?.usedSMS))
                }else{
                    findViewById<TextView>(R.id.usage_info_content_used_3).setText(String.format(getString(R.string.myaccount_content_5),mPresenter?.getUsageDetails()?.usedSMS,mPresenter?.getUsageDetails()?.sms))
                }
                findViewById<TextView>(R.id.usage_info_name_4).setText(R.string.myaccount_usage_title_6)
                if(mPresenter?.getUsageDetails()?.data.equals("0.00")){
                    findViewById<TextView>(R.id.usage_info_content_used_4).setText(String.format(getString(R.string.myaccount_content_6),mPresenter?.getUsageDetails()?.usedData))
                }else if (mPresenter?.getUsageDetails()?.data.equals("Unlimited")){
                    findViewById<TextView>(R.id.usage_info_content_used_4).setText(String.format(getString(R.string.myaccount_content_8),mPresenter?.getUsageDetails()?.usedData))
                }else{
                    findViewById<TextView>(R.id.usage_info_content_used_4).setText(String.format(getString(R.string.myaccount_content_7),mPresenter?.getUsageDetails()?.usedData,mPresenter?.getUsageDetails()?.leftData,mPresenter?.getUsageDetails()?.data))
                }
                // Only this branch sets note_2, and only the branch above sets note_1. Both
                // rewrite the same note view on each render.
                findViewById<TextView>(R.id.usage_info_note).setText(R.string.myaccount_note_2)
            }
        }
    }
    /**
     * Rows 3 and 4 are re-shown at the start of initUsageInfoView. basic_info_note is re-shown in
     * initBasicInfoView.
     */
    fun hidePartUsageLayout(){
        findViewById<TextView>(R.id.usage_info_name_3).setVisibility(View.GONE)
        findViewById<TextView>(R.id.usage_info_content_used_3).setVisibility(View.GONE)
        findViewById<View>(R.id.line_usage_3).setVisibility(View.GONE)
        findViewById<TextView>(R.id.usage_info_name_4).setVisibility(View.GONE)
        findViewById<TextView>(R.id.usage_info_content_used_4).setVisibility(View.GONE)
        findViewById<View>(R.id.line_usage_4).setVisibility(View.GONE)
        findViewById<TextView>(R.id.basic_info_note).setVisibility(View.GONE)
    }
    /**
     * Shows the block and its note, which the caller may hide again. Package name and cycle date
     * are set as-is. Voice, SMS and data use the same "0", "Unlimited" or limited format choice as
     * the usage rows, with "0.00" again as the zero value for data.
     */
    fun initInChinaInfoView(){
        findViewById<ConstraintLayout>(R.id.inchina_info_layout).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.inchina_info_note).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.inchina_info_content_used_1).setText(mPresenter?.getPackageConent()?.packageName)
        findViewById<TextView>(R.id.inchina_info_content_used_2).setText(mPresenter?.getPackageConent()?.cycleDate)
        if(mPresenter?.getPackageConent()?.localVoice.equals("0")){
            findViewById<TextView>(R.id.inchina_info_content_used_3).setText(String.format(getString(R.string.myaccount_content_1),mPresenter?.getPackageConent()?.usedLocalVoice))
        }else if (mPresenter?.getPackageConent()?.localVoice.equals("Unlimited")){
            findViewById<TextView>(R.id.inchina_info_content_used_3).setText(String.format(getString(R.string.myaccount_content_10),mPresenter?.getPackageConent()?.usedLocalVoice))
        }else{
            findViewById<TextView>(R.id.inchina_info_content_used_3).setText(String.format(getString(R.string.myaccount_content_2),mPresenter?.getPackageConent()?.usedLocalVoice,mPresenter?.getPackageConent()?.localVoice))
        }
        if(mPresenter?.getPackageConent()?.sms.equals("0")){
            findViewById<TextView>(R.id.inchina_info_content_used_4).setText(String.format(getString(R.string.myaccount_content_4),mPresenter?.getPackageConent()?.usedSMS))
        }else if (mPresenter?.getPackageConent()?.sms.equals("Unlimited")){
            findViewById<TextView>(R.id.inchina_info_content_used_4).setText(String.format(getString(R.string.myaccount_content_11),mPresenter?.getPackageConent()?.usedSMS))
        }else{
            findViewById<TextView>(R.id.inchina_info_content_used_4).setText(String.format(getString(R.string.myaccount_content_5),mPresenter?.getPackageConent()?.usedSMS,mPresenter?.getPackageConent()?.sms))
        }
        if(mPresenter?.getPackageConent()?.data.equals("0.00")){
            findViewById<TextView>(R.id.inchina_info_content_used_5).setText(String.format(getString(R.string.myaccount_content_6),mPresenter?.getPackageConent()?.usedData))
        }else if (mPresenter?.getPackageConent()?.data.equals("Unlimited")){
            findViewById<TextView>(R.id.inchina_info_content_used_5).setText(String.format(getString(R.string.myaccount_content_8),mPresenter?.getPackageConent()?.usedData))
        }else{
            findViewById<TextView>(R.id.inchina_info_content_used_5).setText(String.format(getString(R.string.myaccount_content_7),mPresenter?.getPackageConent()?.usedData,mPresenter?.getPackageConent()?.leftData,mPresenter?.getPackageConent()?.data))
        }

    }
    /**
     * Shows only used amounts from the usage details, with no limits, in the zero-limit formats.
     */
    fun initInChinaAdditionInfoView(){
        findViewById<ConstraintLayout>(R.id.inchina_info_addition_layout).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.inchina_info_addition_content_used_1).setText(String.format(getString(R.string.myaccount_content_1),mPresenter?.getUsageDetails()?.usedLocalVoice))
        findViewById<TextView>(R.id.inchina_info_addition_content_used_2).setText(String.format(getString(R.string.myaccount_content_4),mPresenter?.getUsageDetails()?.usedSMS))
        findViewById<TextView>(R.id.inchina_info_addition_content_used_3).setText(String.format(getString(R.string.myaccount_content_6),mPresenter?.getUsageDetails()?.usedData))
    }
    /**
     * Requires getOtherAccount to return a non-null list; null makes !! throw. A non-empty list
     * builds a new adapter and listener on every refresh.
     */
    fun initOtherAccountInfoView(){
        if(mPresenter?.getOtherAccount()?.size!! > 0){
            findViewById<ConstraintLayout>(R.id.other_info_layout).setVisibility(View.VISIBLE)
            accountList = mPresenter?.getOtherAccount()
            otherAccountAdapter = MyAccountPhoneNumberAdapter(this, accountList!!,"Other Account")
            findViewById<RecyclerView>(R.id.recycler_other_account).adapter = otherAccountAdapter
            otherAccountAdapter?.setOnClickListener(object:onItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    // Fetches the tapped account with its own id and phone, and empty country and
                    // nation codes, for example {
                    // phoneNumber:"5550100",CountryCode:"",NationCode:""}. The result goes to the
                    // same handler, so this screen re-renders with that account.
                    val body = HashMap<String,Any>()
                    body["acctId"] = (accountList?.get(position) as MyAccountInfo.otherAccountList).accountId
                    body["Phone"] = "{ phoneNumber:\"" + (accountList?.get(position) as MyAccountInfo.otherAccountList).phoneNumber +
                            "\",CountryCode:\"" + "" + "\",NationCode:\"" +
                            "" + "\"}"
                    mPresenter?.getMyAccountDetails(mHandler,body)
                }

            })
        }else{
            // On an empty list, accountList keeps its previous value.
            findViewById<ConstraintLayout>(R.id.other_info_layout).setVisibility(View.GONE)
        }
    }
    /**
     * Only the back arrow is handled; any other id, or a null view, is ignored.
     */
    override fun onClick(p: View?) {
        when(p?.id){
            R.id.back ->{
                finish()
            }
        }
    }
}
