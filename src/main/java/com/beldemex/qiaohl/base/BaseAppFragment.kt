/*
 * Declares an empty abstract base for the app's fragments, built on BaseFragment.
 */
package com.beldemex.qiaohl.base

import com.ralrarel.base.BaseFragment

abstract class BaseAppFragment : BaseFragment()
