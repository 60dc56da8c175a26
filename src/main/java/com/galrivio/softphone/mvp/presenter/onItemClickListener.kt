/*
 * Callback the adapter uses to report a row tap with its view and position.
 */
package com.galrivio.softphone.mvp.presenter

import android.view.View

 interface onItemClickListener {
     fun onItemClick(view: View, position: Int)
}
