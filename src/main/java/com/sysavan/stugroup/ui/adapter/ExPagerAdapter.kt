/*
 * Declares ExPagerAdapter as an empty class with no members.
 */
package com.sysavan.stugroup.ui.adapter

class ExPagerAdapter
