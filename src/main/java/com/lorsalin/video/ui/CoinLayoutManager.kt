package com.lorsalin.video.ui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** Coin tiers, three a row. */
class CoinLayoutManager(context: Context) : GridLayoutManager(context, 3)
