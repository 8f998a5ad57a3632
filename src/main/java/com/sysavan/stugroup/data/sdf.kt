/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.sysavan.stugroup.data

class sdf
