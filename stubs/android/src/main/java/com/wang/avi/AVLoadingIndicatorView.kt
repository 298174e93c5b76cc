// Stand-in for the loading indicator library (com.wang.avi), which no registry reachable here
// serves: only what this app uses. A plain, undrawn View that layouts can inflate; the app only
// sets its visibility.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr)
