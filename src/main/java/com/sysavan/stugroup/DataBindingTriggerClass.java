package com.sysavan.stugroup;

/**
 * DataBinding触发类
 */

public class DataBindingTriggerClass {
}
