package com.lorsalin.video.ui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** Red-bag tiers, three a row. */
class RedBagLayoutManager(context: Context) : GridLayoutManager(context, 3)
