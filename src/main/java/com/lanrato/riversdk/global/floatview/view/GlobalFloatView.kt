/*
 * Builds the float view from a FunctionInfo and attaches it over the activity's content view. The
 * constructor inflates the root, adds one menu row per function_lists entry, and pairs each row
 * with its red dot so that setLogoRedPointState can refresh them later. show attaches the view
 * once, while hide and destroy only hide it or detach it. The clicks, the logo dot state and the
 * saved position all go through GlobalFloatViewPresenter.
 */
package com.lanrato.riversdk.global.floatview.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.global.floatview.presenter.GlobalFloatViewPresenter

/**
 * 悬浮窗：可拖动的 Logo（右上方小红点）与 function_lists 菜单，加在 activity 的内容区之上。
 * 点击 Logo 打开游戏助手，点击菜单项打开对应页面，拖动结束后保存位置。
 */
class GlobalFloatView(private val activity: Activity, private val functionInfo: FunctionInfo) {

    private val presenter = GlobalFloatViewPresenter()
    /**
     * Inflated without a parent; show is what attaches it to the content view.
     */
    private val rootView: View = inflate("g1_sdk_float_view", null)
    private val logoRedPoint: View = rootView.findViewById<View>(id("v_float_red_point"))!!
    private val itemRedPoints = ArrayList<Pair<MenuFunctionInfo, View>>()

    init {
        val menu = rootView.findViewById<LinearLayout>(id("ll_float_menu"))!!
        // A null function_lists leaves the menu empty.
        functionInfo.function_lists?.forEach { item ->
            val itemView = inflate("g1_sdk_float_menu_item", menu)
            itemView.findViewById<TextView>(id("tv_menu_name"))!!.text = item.FUNCTION_NAME
            itemView.setOnClickListener { presenter.onItemClick(activity, functionInfo, item) }
            itemRedPoints.add(Pair(item, itemView.findViewById<View>(id("v_menu_red_point"))!!))
            menu.addView(itemView)
        }
        rootView.findViewById<View>(id("tv_float_logo"))!!.setOnTouchListener(LogoTouchListener())
        setLogoRedPointState()
    }

    fun show() {
        // The parent check stops a second add, and the saved position is applied only when the
        // view is attached.
        if (rootView.parent == null) {
            val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
            content.addView(rootView, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            rootView.x = presenter.getLastX(activity).toFloat()
            rootView.y = presenter.getLastY(activity).toFloat()
        }
        rootView.visibility = View.VISIBLE
    }

    fun hide() {
        // GONE keeps the view attached, so show only has to make it visible again.
        rootView.visibility = View.GONE
    }

    /**
     * Once detached, a later show adds the view again and reloads the saved position.
     */
    fun destroy() {
        (rootView.parent as? ViewGroup)?.removeView(rootView)
    }

    /**
     * 刷新 Logo 与各菜单项的小红点（只有 HAS_RED_POINT 为 "1" 时显示）
     */
    fun setLogoRedPointState() {
        logoRedPoint.visibility = if (presenter.getLogoRedPointState(functionInfo)) View.VISIBLE else View.GONE
        for ((item, dot) in itemRedPoints) {
            dot.visibility = if ("1" == item.HAS_RED_POINT) View.VISIBLE else View.GONE
        }
    }

    private fun inflate(layout: String, parent: ViewGroup?): View =
            LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, layout), parent, false)

    private fun id(name: String): Int = ResourceUtils.getResourceId(activity, name)

    /**
     * 移动超过系统的 touch slop 即为拖动，抬起时保存位置；否则视为点击 Logo
     */
    private inner class LogoTouchListener : View.OnTouchListener {
        private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startX = 0f
        private var startY = 0f
        private var dragging = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    startX = rootView.x
                    startY = rootView.y
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    // Past the slop, dragging stays true, so the view follows every later move.
                    // With a slop of 8, the view at (100,200) and a touch down at (50,60): a move
                    // to (55,62) is ignored, a move to (70,60) puts the view at (120,200), and a
                    // move back to (52,60) puts it at (102,200).
                    if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        dragging = true
                        rootView.x = startX + dx
                        rootView.y = startY + dy
                    }
                }
                MotionEvent.ACTION_UP -> if (dragging) {
                    // The position is saved truncated to whole pixels; an up without any drag
                    // counts as a logo click.
                    presenter.setLastPosition(activity, rootView.x.toInt(), rootView.y.toInt())
                } else {
                    presenter.onLogoClick(activity, functionInfo)
                }
            }
            // Returning true consumes every event, so taps on the logo reach only this listener.
            return true
        }
    }
}
