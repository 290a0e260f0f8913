/*
 * Main two-tab screen: a ViewPager shows the basic page at index 0 and the settings page at index
 * 1. A tab bar of two clickable layouts mirrors the pager. Tapping a tab sets the pager's current
 * item. A page change, from a swipe or a tap, comes back through onPageSelected, which recolours
 * the tabs. Startup also calls Phoenix.Init and Ultility.startService before the pager is built.
 * Back presses go first through RateDialog.
 */
package com.elvevo.antitheftalarm.free.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elvevo.antitheftalarm.free.R
import com.elvevo.antitheftalarm.free.activity.base.TransitionAnimationActivity
import com.elvevo.antitheftalarm.free.fragment.BasicFragment
import com.elvevo.antitheftalarm.free.fragment.SettingFragment
import com.elvevo.antitheftalarm.free.utils.Ultility
import com.google.firebase.driver.Phoenix
import com.google.firebase.driver.RateDialog

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class MainActivity : TransitionAnimationActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Selected and unselected tab colours: white text on the darker blue background when selected,
     * darker blue text on the lighter blue when not.
     */
    val SELECTED_TEXT_COLOR = Color.parseColor("#ffffff")
    val UNSELECTED_TEXT_COLOR = Color.parseColor("#204cbe")
    val BACKGROUND_SELECTED_COLOR = Color.parseColor("#204cbe")
    val BACKGROUND_UNSELECTED_COLOR = Color.parseColor("#2b82ee")

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with Calligraphy so that views inflated in this activity can use
        // its custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        Phoenix.Init(this)
        Ultility.startService(this)

        (findViewById(R.id.ll_basic) as LinearLayout).setOnClickListener(this)
        (findViewById(R.id.ll_setting) as LinearLayout).setOnClickListener(this)

        (findViewById(R.id.view_pager) as ViewPager).addOnPageChangeListener(this)
        (findViewById(R.id.view_pager) as ViewPager).adapter = PagerAdapter(supportFragmentManager)

        // Sets the initial tab look by hand, since the listener is not called for the pager's
        // starting page.
        updateTabUI(0)
    }

    /**
     * Position 0 highlights the basic tab; any other position highlights the settings tab. Each
     * branch sets icon, text colour and background for both tabs.
     */
    private fun updateTabUI(position: Int) {
        when (position) {
            0 -> {
                (findViewById(R.id.imv_basic) as ImageView).setImageResource(R.drawable.ic_basic_selected)
                (findViewById(R.id.imv_setting) as ImageView).setImageResource(R.drawable.ic_setting)

                (findViewById(R.id.tv_basic) as TextView).setTextColor(SELECTED_TEXT_COLOR)
                (findViewById(R.id.tv_setting) as TextView).setTextColor(UNSELECTED_TEXT_COLOR)

                (findViewById(R.id.ll_basic) as LinearLayout).setBackgroundColor(BACKGROUND_SELECTED_COLOR)
                (findViewById(R.id.ll_setting) as LinearLayout).setBackgroundColor(BACKGROUND_UNSELECTED_COLOR)
            }
            else -> {
                (findViewById(R.id.imv_basic) as ImageView).setImageResource(R.drawable.ic_basic_normal)
                (findViewById(R.id.imv_setting) as ImageView).setImageResource(R.drawable.ic_setting_selected)

                (findViewById(R.id.tv_basic) as TextView).setTextColor(UNSELECTED_TEXT_COLOR)
                (findViewById(R.id.tv_setting) as TextView).setTextColor(SELECTED_TEXT_COLOR)

                (findViewById(R.id.ll_basic) as LinearLayout).setBackgroundColor(BACKGROUND_UNSELECTED_COLOR)
                (findViewById(R.id.ll_setting) as LinearLayout).setBackgroundColor(BACKGROUND_SELECTED_COLOR)
            }

        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Runs for both swipes and tab taps, because onClick only changes currentItem and relies on
     * this callback for recolouring.
     */
    override fun onPageSelected(position: Int) {
        updateTabUI(position)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ll_basic -> {
                (findViewById(R.id.view_pager) as ViewPager).currentItem = 0
            }
            R.id.ll_setting -> {
                (findViewById(R.id.view_pager) as ViewPager).currentItem = 1
            }
        }
    }

    override fun onBackPressed() {
        // The default back action, closing the activity, runs only when showRate returns false.
        if (!RateDialog.build(this).showRate()) super.onBackPressed()
    }

    /**
     * Creates a fresh fragment for each position asked for, so page fragments are built by the
     * adapter rather than kept here.
     */
    class PagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> BasicFragment.newInstance()
                else -> SettingFragment.newInstance()
            }
        }

        override fun getCount(): Int {
            // Must stay in step with the two tabs and with getItem, which maps every position
            // except 0 to settings.
            return 2
        }

    }
}
