/*
 * Hosts protocol-driven fragments on the support fragment back stack and routes protocols between
 * them, registered components and the protocol engine. onCreate wires a LifeCycleProtocolParent
 * from MyLogicProvider, a ComponentManagerImpl and a presenter, in that order, then sends the
 * launch intent's protocol string only on a fresh start. Incoming protocols go to components first
 * and fall back to the presenter, while outgoing ones travel through the lifecycle parent's
 * ProtocolParent. The EventBus listener is attached only between onResume and onPause, and an
 * emptied back stack finishes the activity. Windows opened for a result report back through
 * onActivityResult to the caller stored on the source protocol.
 */
package com.wellero.vas.hybridprotocol.ui.window;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.rokejitsx.android.architecture.eventbus.EventBus;
import com.rokejitsx.android.architecture.eventbus.EventListener;
import com.rokejitsx.android.architecture.logic.MyLogicProvider;
import com.rokejitsx.android.architecture.view.LifeCycleActivity;
import com.wellero.vas.hybridprotocol.R;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngine;
import com.wellero.vas.hybridprotocol.engine.ProtocolFactory;
import com.wellero.vas.hybridprotocol.engine.ProtocolResult;
import com.wellero.vas.hybridprotocol.engine.component.ComponentManager;
import com.wellero.vas.hybridprotocol.engine.component.ComponentManagerImpl;
import com.wellero.vas.hybridprotocol.engine.component.ProtocolComponent;
import com.wellero.vas.hybridprotocol.engine.contract.IProtocolFilter;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;
import com.wellero.vas.hybridprotocol.engine.event.UiProtocolHandleEvent;
import com.wellero.vas.hybridprotocol.engine.impl.BasicProtocolViewAdapter;
import com.wellero.vas.hybridprotocol.engine.impl.LifeCycleProtocolHandler;
import com.wellero.vas.hybridprotocol.engine.impl.LifeCycleProtocolParent;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolFragment;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolTitleView;
import com.wellero.vas.hybridprotocol.ui.window.contract.ProtocolViewAdapter;
import com.wellero.vas.hybridprotocol.ui.window.contract.ProtocolWindowView;

public abstract class ProtocolActivity extends LifeCycleActivity implements ProtocolWindowView<ProtocolFragment>, ComponentManager{
    /**
     * Extra key under which a child window's ProtocolResult travels back; the presenter's
     * onCallBack writes it and onActivityResult reads it.
     */
    public static final String PROTOCOL_RESULT = "PROTOCOL_RESULT";
    /**
     * Request code for windows started by openNewWindow for a result; onActivityResult intercepts
     * it before the presenter or subclass sees the result.
     */
    private static final int REQUEST_MODAL_RESULT = 8980;
    /**
     * Set by pushModalView and never reset here, so once any modal push happens, finish uses the
     * modal slide-out transition.
     */
    private boolean mIsModal = false;
    private ProtocolActivityPresenter mProtocolActivityPresenter;
    private LifeCycleProtocolParent mLifeCycleProtocolParent;

    private ComponentManager mComponentManager;

    /**
     * Forwards protocols posted on the application EventBus into handleProtocol; it is registered
     * only while the activity is resumed, so events posted while paused are not handled here.
     */
    private EventListener<UiProtocolHandleEvent> mUiProtocolHandleEvent = new EventListener<UiProtocolHandleEvent>() {
        @Override
        public void onEvent(UiProtocolHandleEvent e) {
            ProtocolActivity.this.handleProtocol(e.getProtocol());
        }
    };

    /**
     * Runs when the lifecycle parent releases; the presenter is told first, because
     * ProtocolActivity.onRelease then drops the presenter reference.
     */
    private LifeCycleProtocolHandler.OnReleaseListener mOnReleaseListener = new LifeCycleProtocolHandler.OnReleaseListener() {
        @Override
        public void onRelease() {
            mProtocolActivityPresenter.onRelease();
            ProtocolActivity.this.onRelease();
        }
    };

    /**
     * Finishes the window as soon as the last fragment is popped, so the container is never left
     * empty; replaceView detaches it while clearing the stack.
     */
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            if(getSupportFragmentManager().getBackStackEntryCount() == 0){
                ProtocolActivity.this.finish();
            }
        }
    };

    /**
     * Order matters: init must run first because the presenter, sendProtocol and onViewCreated all
     * rely on mLifeCycleProtocolParent. The method is final, so subclasses add setup through
     * onProtocolCreate.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        initFragmentManager();
        createPresenter(savedInstanceState);
        onProtocolCreate(savedInstanceState);

        mLifeCycleProtocolParent.onViewCreated();

        // Restored instances skip this, so the launch protocol is not replayed on top of fragments
        // the system already restored.
        if(savedInstanceState == null) {
            //Send PROTOCOL_PARAM after create and before onResume()
            String param = this.getIntent().getStringExtra(ProtocolFactory.PROTOCOL_PARAM);
            if(!TextUtils.isEmpty(param)){
                sendProtocol(param);
            }
        }
    }

    protected void onProtocolCreate(final Bundle savedInstanceState){

    }

    @Override
    public void onBackPressed() {
        // The presenter gets the first chance and asks the top fragment; after release the
        // presenter is null and default back handling applies.
        if (mProtocolActivityPresenter != null && mProtocolActivityPresenter.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.with(getApplication()).addListener(mUiProtocolHandleEvent);
    }

    @Override
    protected void onPause() {
        EventBus.with(getApplication()).removeListener(mUiProtocolHandleEvent);
        super.onPause();
    }

    @Override
    public int getChildStackCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    @Override
    public ProtocolFragment getLastChildView() {
        // With an empty stack this asks for index -1, which getChildViewAt turns into null.
        return getChildViewAt(getChildStackCount() - 1);
    }

    /**
     * Finds fragments by back-stack entry name, which works because doPushView and replaceView use
     * the same string as tag and entry name; out-of-range indices give null instead of throwing.
     */
    @Override
    public ProtocolFragment getChildViewAt(int index) {
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        final int count = getChildStackCount();

        return index < 0 || index >= count ? null :
                (ProtocolFragment) fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(index).getName());
    }

    /**
     * Left empty; the parent actually used is held by mLifeCycleProtocolParent, which init sets
     * directly and getProtocolParent reads back.
     */
    @Override
    public void setProtocolParent(final ProtocolParent protocolParent) {

    }

    @Override
    public void setSourceProtocol(final Protocol sourceProtocol) {

    }

    /**
     * All registration overloads delegate to mComponentManager, which exists only after onCreate
     * has run init.
     */
    @Override
    public <T extends ProtocolComponent> void registerComponent(Class<T> c, IProtocolFilter... filters) {
        mComponentManager.registerComponent(c, filters);
    }

    @Override
    public <T extends ProtocolComponent> void registerComponent(Class<T> c, IProtocolFilter filter) {
        mComponentManager.registerComponent(c, filter);
    }


    @Override
    public <T extends ProtocolComponent> void addComponent(T component, IProtocolFilter... filter) {
        mComponentManager.addComponent(component, filter);
    }

    @Override
    public <T extends ProtocolComponent> void addComponent(T component, IProtocolFilter filter) {
        mComponentManager.addComponent(component, filter);
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ProtocolTitleView getProtocolTitleView() {
        return null;
    }

    protected ProtocolActivityPresenter initPresenter() {
        return new ProtocolActivityPresenter(this);
    }

    /**
     * The lifecycle parent is scoped to this activity through MyLogicProvider, then given the
     * engine singleton as parent, this activity as handler and the release listener before the
     * component manager is built on top of it.
     */
    private void init() {
        setProtocolParent(ProtocolEngine.getInstance());
        mLifeCycleProtocolParent = MyLogicProvider.with(this).get(LifeCycleProtocolParent.class);
        mLifeCycleProtocolParent.setProtocolParent(ProtocolEngine.getInstance());
        mLifeCycleProtocolParent.setProtocolHandler(this);
        mLifeCycleProtocolParent.setOnReleaseListener(mOnReleaseListener);

        mComponentManager = new ComponentManagerImpl(this, mLifeCycleProtocolParent);
        final ProtocolEngine engine = ProtocolEngine.getInstance();
        if (engine != null) {
            engine.registerComponentToActivity(this, mComponentManager);
        }
    }

    private void initFragmentManager() {
        getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
    }

    /**
     * Builds the presenter only once; subclasses customise it through initPresenter and
     * initProtocolViewAdapter.
     */
    private void createPresenter(final Bundle savedInstanceState) {

        if (this.mProtocolActivityPresenter == null) {
            mProtocolActivityPresenter = initPresenter();
            mProtocolActivityPresenter.setProtocolViewAdapter(initProtocolViewAdapter());
        }
    }

    protected ProtocolViewAdapter initProtocolViewAdapter() {
        return new BasicProtocolViewAdapter();
    }

    /**
     * Uses the lifecycle parent as caller, so replies come back through this window's parent
     * rather than the activity itself.
     */
    @Override
    public final boolean sendProtocol(String protocolString) {
        return sendProtocol(protocolString, mLifeCycleProtocolParent);
    }

    @Override
    public final boolean sendProtocol(final String protocolString, final ProtocolHandler caller) {
        return getProtocolParent().sendProtocol(protocolString, caller);
    }

    @Override
    public ProtocolParent getProtocolParent() {
        return mLifeCycleProtocolParent.getProtocolParent();
    }

    @Override
    public Protocol getSourceProtocol() {
        return mLifeCycleProtocolParent.getSourceProtocol();
    }

    /**
     * A component that claims the protocol stops it; the presenter only sees protocols no
     * component handled.
     */
    @Override
    public boolean handleProtocol(Protocol protocol) {
        if (mComponentManager.handleProtocol(protocol)) {
            return true;
        }
        return mProtocolActivityPresenter.handleProtocol(protocol);
    }

    protected boolean onProtocolActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return false;
    }

    @Override
    public boolean pushView(final ProtocolFragment view) {
        doPushView(view, false);
        return true;
    }

    /**
     * The fragment's hashCode string serves as both fragment tag and back-stack name. Custom
     * animations are set only when the stack already has entries, so the first fragment appears
     * without animation; modal pushes hold on enter and pop-exit instead of sliding.
     */
    private void doPushView(final ProtocolFragment view, boolean modal) {
        view.setProtocolParent(mLifeCycleProtocolParent);
        String tag = String.valueOf(view.hashCode());
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final int enterAnim = modal ? R.anim.hold : R.anim.activity_slide_in;
        final int exitAnim = modal ? R.anim.hold : R.anim.activity_slide_out;

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            transaction.setCustomAnimations(enterAnim, R.anim.hold, R.anim.hold, exitAnim);
        }
        transaction.add(this.getContainerId(), view, tag).addToBackStack(tag).commit();
    }

    @Override
    public boolean pushModalView(final ProtocolFragment view) {
        mIsModal = true;
        doPushView(view, true);
        return true;
    }

    @Override
    public boolean replaceView(final ProtocolFragment view) {
        view.setProtocolParent(mLifeCycleProtocolParent);
        String tag = String.valueOf(view.hashCode());
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // The listener is detached while the whole stack is popped, otherwise reaching zero
        // entries would finish the activity before the replacement is added.
        fragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener);

        fragmentManager.beginTransaction().replace(getContainerId(), view, tag).addToBackStack(tag).commit();

        return true;
    }

    @Override
    public boolean popView() {
        getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * Pops only when at least two entries remain; with one or none it finishes directly instead of
     * leaving an empty container.
     */
    @Override
    public boolean cancelView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean closeView() {
        finish();
        return true;
    }

    @Override
    public boolean closeWindow() {
        finish();
        return true;
    }

    /**
     * Records the protocol as source so onActivityResult can answer its caller. An empty or
     * unloadable class name falls back to this activity's own class, and asSubclass throws
     * ClassCastException when the named class is not a ProtocolActivity.
     */
    @Override
    public boolean openNewWindow(Protocol protocol, String param) {
        mLifeCycleProtocolParent.setSourceProtocol(protocol);

        final String className = onGetWindowClassNameFromProtocol(protocol);
        Class<?> modalWindowClass = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                modalWindowClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (modalWindowClass == null) {
            modalWindowClass = getClass();
        }

        // Only protocols with a request code expect a callback, so only they are started for a
        // result.
        if (protocol.containRequestCode()) {
            ProtocolFactory.startProtocolActivityForResult(this, modalWindowClass.asSubclass(ProtocolActivity.class), param, REQUEST_MODAL_RESULT);
        } else {
            ProtocolFactory.startProtocolActivity(this, modalWindowClass.asSubclass(ProtocolActivity.class), param);
        }

        this.overridePendingTransition(R.anim.modal_slide_in, R.anim.modal_slide_out);

        return true;
    }

    @Override
    public void finish() {
        // The transition override follows super.finish so it applies to the closing animation of a
        // modal window.
        super.finish();
        if (mIsModal) {
            this.overridePendingTransition(R.anim.hold, R.anim.modal_slide_out);
        }
    }


    protected String onGetWindowClassNameFromProtocol(final Protocol protocol) {
        return protocol.getStringParam("modalWindowClass");
    }

    /**
     * Modal results default to ProtocolResult.create(0) when no intent comes back, but an intent
     * without the PROTOCOL_RESULT extra yields null and sends nothing. The caller is cleared
     * before the callback is sent, so one source protocol is answered at most once. Other codes go
     * to the presenter, then the subclass hook, then the superclass.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MODAL_RESULT) {
            ProtocolResult result = ProtocolResult.create(0);
            if(data != null) {
                result = data.getParcelableExtra(PROTOCOL_RESULT);
            }
            final Protocol sourceProtocol = mLifeCycleProtocolParent.getSourceProtocol();
            if(result != null && sourceProtocol != null) {
                final ProtocolHandler caller = sourceProtocol.getCaller();
                sourceProtocol.clearCaller();
                if (caller != null) {
                    sendProtocol(ProtocolBuilder.create().callback(sourceProtocol.getRequestCode(), result).build(), caller);
                }
            }
            return;
        }

        if (mProtocolActivityPresenter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (onProtocolActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from the release listener after the presenter's own onRelease; onBackPressed checks
     * for the resulting null.
     */
    protected void onRelease() {
        mProtocolActivityPresenter = null;
    }

    /**
     * Id of the view that holds pushed fragments, used by doPushView and replaceView.
     */
    protected abstract int getContainerId();
}
