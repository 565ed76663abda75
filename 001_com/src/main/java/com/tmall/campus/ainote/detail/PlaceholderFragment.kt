/*
 * Empty page of the note detail pager for a position that has no page.
 */
package com.tmall.campus.ainote.detail

import androidx.fragment.app.Fragment

class PlaceholderFragment : Fragment()
