/*
 * Shown after a family circle is created, with the new family id and the original caller's class
 * name read from the extras. Three views send clicks through SingleClickAspect to handleClick: the
 * invite button, the no-invite text, and the toolbar's leftContentView. Inviting opens
 * InvateJoinFamilyActivity with the family id, passed to navigateAndFinish. The other recognised
 * paths finish this screen, and also OpenFamilyCircleActivity.current when the caller was that
 * class. A static instance field exposes the live screen to other code.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.StringUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

//创建成功
public class CreateFamilySucceedActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_ACTIVITY = "activity";
    /**
     * Key for the new circle's id, matching the literal read in initData and sent on to the invite
     * screen.
     */
    public static final String EXTRA_FAMILY_ID = "familyId";
    private static JoinPoint.StaticPart onClickStaticPart;
    /**
     * Static reference to the most recently bound instance. It is set in initViews, and cleared in
     * onDestroy while it still refers to this instance.
     */
    public static CreateFamilySucceedActivity instance;
    /**
     * Null when the extras lack the key; it is then forwarded as null to the invite screen.
     */
    private String familyId;
    private String fromActivity = "";
    private TextView noInviteView;
    private Button inviteButton;

    static {
        initJoinPoints();
    }

    // Builds the AspectJ join point used by onClick
    private static void initJoinPoints() {
        Factory factory = new Factory("CreateFamilySucceedActivity.java", CreateFamilySucceedActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.CreateFamilySucceedActivity", "android.view.View", "view", "", "void"), 59);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.familyId = extras.getString("familyId");
            this.fromActivity = extras.getString("activity");
        }
    }

    @Override
    protected void initViews() {
        // Assigned here rather than in initData; onDestroy clears it.
        instance = this;
        setupToolbar("", getString(R.string.create_family_circle_title), "", true);
        this.inviteButton = findViewById(R.id.btnInviteFamily);
        this.noInviteView = findViewById(R.id.tvNoInvite);
    }

    @Override
    protected void initListeners() {
        this.inviteButton.setOnClickListener(this);
        this.noInviteView.setOnClickListener(this);
        // leftContentView comes from BaseActivity. Registering this activity as its listener sends
        // those clicks to handleClick, where only the tvLeftContent id leads to the close path.
        this.leftContentView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_family_succeed;
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance's destroy from clearing a newer instance that
        // has already replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The order {activity, view, joinPoint} must match the indices read in
            // CreateFamilySucceedActivity.ClickClosure.run.
            aspect.aroundClick(new ClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final void handleClick(CreateFamilySucceedActivity createFamilySucceedActivity, View view, JoinPoint joinPoint) {
        int id = view.getId();
        // tvLeftContent skips the switch and tvNoInvite breaks out of it, so both reach the close
        // path below. The invite button returns after navigating, and any other id returns without
        // doing anything.
        if (id != R.id.tvLeftContent) {
            switch (id) {
                case R.id.btnInviteFamily:
                    Bundle bundle = new Bundle();
                    bundle.putString("familyId", createFamilySucceedActivity.familyId);
                    // Passes this class's own simple name as the caller for the invite screen, not
                    // the original fromActivity.
                    bundle.putString("activity", CreateFamilySucceedActivity.class.getSimpleName());
                    createFamilySucceedActivity.navigateAndFinish(InvateJoinFamilyActivity.class, bundle);
                    return;
                case R.id.tvNoInvite:
                    break;
                default:
                    return;
            }
        }
        // Close path: finishes OpenFamilyCircleActivity first when this flow started there, then
        // this screen.
        if (!StringUtils.isEmpty(createFamilySucceedActivity.fromActivity) && createFamilySucceedActivity.fromActivity.equals(OpenFamilyCircleActivity.class.getSimpleName())
                && OpenFamilyCircleActivity.current != null) {
            OpenFamilyCircleActivity.current.finish();
        }
        createFamilySucceedActivity.finish();
    }

    /**
     * Lets onClick rethrow any throwable from the aspect unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] arguments) {
            Object[] state = this.state;
            CreateFamilySucceedActivity.handleClick((CreateFamilySucceedActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}
