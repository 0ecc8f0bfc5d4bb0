package com.ralnolio.familyhealth.ui.home;

import com.ralnolio.familyhealth.ui.home.adapter.FamilyDisplaySetAdapter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FamilyDisplaySetActivity$AjcClosure3 extends AroundClosure {
    public FamilyDisplaySetActivity$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Indexes follow the onClick(adapter, id) objArr; state[2] holds the boxed id and is
        // unboxed here.
        Object[] state = this.state;
        FamilyDisplaySetActivity.handleAdapterClick((FamilyDisplaySetActivity) state[0], (FamilyDisplaySetAdapter) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
