/*
 * Provides a binding type for the teacher_student layout that exposes no view fields, only what
 * ViewDataBinding itself gives, such as the root view. The static inflate and bind methods without
 * a component argument call their deprecated overloads with DataBindingUtil's default component.
 * Those overloads resolve the layout by resource id through ViewDataBinding and cast the result to
 * this type.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings("unchecked")
public abstract class TeacherStudentLayoutBinding extends ViewDataBinding {

    protected TeacherStudentLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        // No views are stored, so the constructor only passes the shared arguments to
        // ViewDataBinding.
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static TeacherStudentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // root may be null. attachToRoot decides whether the inflated tree is added to root or
        // only uses root for its layout params.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TeacherStudentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (TeacherStudentLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.sysavan.stugroup.R.layout.teacher_student_layout, root, attachToRoot, component);
    }
    @NonNull
    public static TeacherStudentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TeacherStudentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and no attachment, so the caller must place the returned root
        // view itself.
        return (TeacherStudentLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.sysavan.stugroup.R.layout.teacher_student_layout, null, false, component);
    }
    @NonNull
    public static TeacherStudentLayoutBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TeacherStudentLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must have been inflated from teacher_student_layout for the cast to hold.
        return (TeacherStudentLayoutBinding)bind(component, view, com.sysavan.stugroup.R.layout.teacher_student_layout);
    }
}
