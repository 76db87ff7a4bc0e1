/*
 * Holds one process-wide engine that turns payload strings into Protocol objects and passes each
 * one up a chain of handlers until one accepts it. newInstance builds the engine once from a
 * builder, taking the protocol manager, file provider and logger from the builder's adapter. It
 * then creates each service register class by reflection with the context and lets every register
 * add its protocols and components to the engine. Finally it broadcasts a start action limited to
 * this app's package. Registers come as classes, created anew on each pass, or as ready-made
 * instances that are reused, and the add and registration methods share both lists.
 */
package com.wellero.vas.hybridprotocol.engine;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rokejitsx.android.architecture.eventbus.EventBus;
import com.rokejitsx.android.tool.logger.Logger;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiComponentManager;
import com.wellero.vas.hybridprotocol.engine.component.ComponentManager;
import com.wellero.vas.hybridprotocol.engine.component.ComponentManagerImpl;
import com.wellero.vas.hybridprotocol.engine.component.ProtocolComponent;
import com.wellero.vas.hybridprotocol.engine.component.broadcast.BroadcastServiceRegister;
import com.wellero.vas.hybridprotocol.engine.contract.IProtocolFilter;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolManager;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;
import com.wellero.vas.hybridprotocol.engine.event.UiProtocolHandleEvent;
import com.wellero.vas.hybridprotocol.engine.exception.ProtocolFileProviderNotSetException;
import com.wellero.vas.hybridprotocol.logger.HybridLoggerBuilder;
import com.wellero.vas.hybridprotocol.logger.LoggerBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Need to call newInstance before call getInstance.
 */
public class ProtocolEngine implements ProtocolParent, ComponentManager {

    /**
     * Set only by newInstance, so getInstance returns null until newInstance has run once.
     */
    public static ProtocolEngine self;
    /**
     * Broadcast once at the end of init; sendBroadcast sets the app's own package on the intent,
     * so only this application receives it.
     */
    public static final String ACTION_PROTOCOL_ENGINE_STARTED = "com.wellero.vas.hybridprotocol.engine.START";

    private Context mContext;
    private ProtocolManager mProtocolManager;
    private ProtocolFileProvider mProtocolFileProvider;
    private boolean mAllowSelfCertificate, mEnableDebug;
    private ComponentManagerImpl mComponentManagerImpl;

    /**
     * Register classes rather than objects: each pass over this list builds a new instance through
     * createProtocolServiceRegister, so no state in a register object survives between passes.
     */
    private List<Class> mProtocolServiceRegisters;
    /**
     * Register objects supplied ready-made; the same instances are reused for engine, API and
     * activity registration.
     */
    private List<ProtocolServiceRegister> mActiveProtocolServiceRegisters;
    private Logger mLogger;

    /**
     * Only the first call reads the builder; later calls ignore both arguments and return the
     * engine created first.
     */
    public static ProtocolEngine newInstance(Application application, ProtocolEngineBuilder builder) {
        if (null == self) {
            self = new ProtocolEngine(application);
            self.init(builder);
        }
        return self;
    }

    public static ProtocolEngine getInstance() {
        return self;
    }

    private ProtocolEngine(Context context) {
        this.mContext = context;
    }

    /**
     * The order of steps matters: the protocol manager must be set before
     * initialServiceRegisterWithEngine, because registerToEngine calls
     * mProtocolManager.getProtocolAdapter(). When the adapter supplies no logger builder, a
     * HybridLoggerBuilder is used instead.
     */
    private void init(ProtocolEngineBuilder builder) {

        ProtocolEngineAdapter engineAdapter = builder.getProtocolEngineAdapter();
        LoggerBuilder loggerBuilder = engineAdapter.getLoggerBuilder();
        if(null == loggerBuilder) {
            loggerBuilder = new HybridLoggerBuilder();
        }

        mProtocolManager = engineAdapter.getProtocolManager();
        mProtocolFileProvider = engineAdapter.getProtocolFileProvider();

        mLogger = loggerBuilder.build();

        mProtocolServiceRegisters = builder.getProtocolServiceRegisters();
        mActiveProtocolServiceRegisters = builder.getActiveProtocolServiceRegisters();

        // Created before any register runs, since registerComponentToEngine receives this engine
        // and the registerComponent and addComponent overrides delegate here.
        mComponentManagerImpl = new ComponentManagerImpl(mContext, this);

        if (null == mProtocolServiceRegisters) {
            mProtocolServiceRegisters = new ArrayList<>();
        }

        // BroadcastServiceRegister is appended unless already listed, so even a null or empty
        // builder list leaves one register to run.
        if (!mProtocolServiceRegisters.contains(BroadcastServiceRegister.class)) {
            mProtocolServiceRegisters.add(BroadcastServiceRegister.class);
        }

        initialServiceRegisterWithEngine();

        // Sent only after every register has been given the engine, so a receiver of the start
        // action sees the engine fully set up.
        sendBroadcast(mContext);
    }

    /**
     * A null or empty varargs array returns the engine unchanged without touching the class list.
     */
    public <T extends ProtocolServiceRegister> ProtocolEngine addServiceRegister(Class<T>... components) {
        return null != components && components.length > 0 ? addServiceRegister(Arrays.asList(components)) : this;
    }

    public <T extends ProtocolServiceRegister> ProtocolEngine addServiceRegister(List<Class<T>> components) {
        if (null != components && components.size() > 0) {
            if (null == mProtocolServiceRegisters) {
                mProtocolServiceRegisters = new ArrayList<>();
            }
            List<ProtocolServiceRegister> registers = new ArrayList<>();
            for (Class<T> c : components) {
                // Duplicates are judged by class. For example, adding A and then A, B registers
                // only B on the second call. A class whose constructor cannot be resolved still
                // stays in the list but gets no register now.
                if (mProtocolServiceRegisters.contains(c)) continue;  // reject same class

                mProtocolServiceRegisters.add(c);
                ProtocolServiceRegister register = createProtocolServiceRegister((Class) c);
                if (register != null) {
                    registers.add(register);
                }
            }

            // Only registers new to this call are passed on, so earlier registers do not add their
            // protocols and components a second time.
            registerToEngine(registers);
        }
        return this;
    }

    public <T extends ProtocolServiceRegister> ProtocolEngine addActiveServiceRegister(T... components) {
        return null != components && components.length > 0 ? addActiveServiceRegister(Arrays.asList(components)) : this;
    }

    public <T extends ProtocolServiceRegister> ProtocolEngine addActiveServiceRegister(List<T> components) {
        if (null != components && components.size() > 0) {
            if (null == mActiveProtocolServiceRegisters) {
                mActiveProtocolServiceRegisters = new ArrayList<>();
            }
            List<ProtocolServiceRegister> registers = new ArrayList<>();
            for (T component : components) {
                // contains uses equals on the instances, so an object equal to one already present
                // is skipped; the list keeps the order of addition.
                if(mActiveProtocolServiceRegisters.contains(component)) continue;   // reject same instance

                mActiveProtocolServiceRegisters.add(component);
                registers.add(component);
            }

            registerToEngine(registers);
        }
        return this;
    }

    private void sendBroadcast(Context context) {
        Intent it = new Intent(ACTION_PROTOCOL_ENGINE_STARTED);
        it.setPackage(context.getPackageName());
        context.sendBroadcast(it);
    }

    public Logger getLogger() {
        return mLogger;
    }

    public void enableDebug(boolean enableDebug) {
        this.mEnableDebug = enableDebug;
    }

    public boolean enableDebug() {
        return mEnableDebug;
    }

    public void allowSelfCertificate(boolean allowSelfCertificate) {
        this.mAllowSelfCertificate = allowSelfCertificate;
    }

    public boolean allowSelfCertificate() {
        return mAllowSelfCertificate;
    }

    /**
     * Throws ProtocolFileProviderNotSetException when the engine adapter supplied no file
     * provider.
     */
    public Uri createFileUri(String savePath) throws ProtocolFileProviderNotSetException {
        if (null == mProtocolFileProvider) throw new ProtocolFileProviderNotSetException();
        return mProtocolFileProvider.createFileUri(savePath);
    }

    @Override
    public boolean sendProtocol(String payload, ProtocolHandler handler) {
        // An empty payload, a null handler or a null protocol from the manager all give false.
        // Otherwise the given handler is tried first, then its parent chain through
        // handleProtocol.
        if (!TextUtils.isEmpty(payload) && null != handler) {
            Protocol protocol = mProtocolManager.protocol(payload, handler);
            if (protocol != null) {
                if(handler.handleProtocol(protocol)) return true;
                return handler.getProtocolParent() != null && handleProtocol(handler.getProtocolParent(), protocol);
            }
        }
        return false;
    }

    private boolean handleProtocol(ProtocolHandler handler, Protocol protocol) {
        // Walks upward one parent at a time: it returns true at the first handler that accepts the
        // protocol and false once a handler with no parent also declines.
        if (!handler.handleProtocol(protocol)) {
            ProtocolParent parent = handler.getProtocolParent();
            if (parent != null) {
                return handleProtocol(parent, protocol);
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public <T extends ProtocolComponent> void registerComponent(Class<T> c, IProtocolFilter... filter) {
        mComponentManagerImpl.registerComponent(c, filter);
    }

    @Override
    public <T extends ProtocolComponent> void registerComponent(Class<T> c, IProtocolFilter filter) {
        mComponentManagerImpl.registerComponent(c, filter);
    }

    @Override
    public <T extends ProtocolComponent> void addComponent(T component, IProtocolFilter... filter) {
        mComponentManagerImpl.addComponent(component, filter);
    }

    @Override
    public <T extends ProtocolComponent> void addComponent(T component, IProtocolFilter filter) {
        mComponentManagerImpl.addComponent(component, filter);
    }

    @Override
    public boolean handleProtocol(Protocol protocol) {

        // Registered components get the first try; onHandleProtocol always returns false here, so
        // an unclaimed protocol goes on to the UI event.
        if(mComponentManagerImpl.handleProtocol(protocol)) return true;

        if(onHandleProtocol(protocol)) return true;

        // Send Ui process message to some one who interested
        EventBus.sendEvent(mContext, new UiProtocolHandleEvent(protocol));
        // Returns false even after posting the event, so the sender still treats the protocol as
        // unhandled.
        return false;
    }

    private boolean onHandleProtocol(Protocol protocol) {
        return false;
    }

    @Override
    public ProtocolParent getProtocolParent() {
        return null;
    }

    @Override
    public void setProtocolParent(ProtocolParent parent) {

    }

    @Override
    public Protocol getSourceProtocol() {
        return null;
    }

    @Override
    public void setSourceProtocol(Protocol protocol) {

    }

    /**
     * Each listed class is instantiated anew for this call before its API components are
     * registered; the ready-made instances follow, after all class-based registers.
     */
    public void registerApiComponent(Context context, ApiComponentManager manager) {

        if (mProtocolServiceRegisters != null && mProtocolServiceRegisters.size() > 0) {
            for (Class c : mProtocolServiceRegisters) {
                ProtocolServiceRegister register = createProtocolServiceRegister(c);
                if(null != register) {
                    register.registerApiComponent(context, manager);
                }
            }
        }

        if (mActiveProtocolServiceRegisters != null && mActiveProtocolServiceRegisters.size() > 0) {
            for (ProtocolServiceRegister protocolServiceRegister : mActiveProtocolServiceRegisters) {
                protocolServiceRegister.registerApiComponent(context, manager);
            }
        }
    }

    /**
     * Same two-stage pass as registerApiComponent: fresh instances from the class list come first,
     * then the stored register objects.
     */
    public void registerComponentToActivity(Context context, ComponentManager manager) {

        if (mProtocolServiceRegisters != null && mProtocolServiceRegisters.size() > 0) {
            for (Class c : mProtocolServiceRegisters) {
                ProtocolServiceRegister register = createProtocolServiceRegister(c);
                if(null != register) {
                    register.registerComponentToActivity(context, manager);
                }
            }
        }

        if (mActiveProtocolServiceRegisters != null && mActiveProtocolServiceRegisters.size() > 0) {
            for (ProtocolServiceRegister protocolServiceRegister : mActiveProtocolServiceRegisters) {
                protocolServiceRegister.registerComponentToActivity(context, manager);
            }
        }
    }

    private void initialServiceRegisterWithEngine() {
        if (mProtocolServiceRegisters != null && mProtocolServiceRegisters.size() > 0) {
            for (Class c : mProtocolServiceRegisters) {
                ProtocolServiceRegister register = createProtocolServiceRegister(c);
                if(null != register) {
                    registerToEngine(register);
                }
            }
        }

        // Active instances are registered after the class-based ones; a null list from the builder
        // is accepted because registerToEngine checks for it.
        registerToEngine(mActiveProtocolServiceRegisters);
    }

    private ProtocolEngine registerToEngine(ProtocolServiceRegister... registers) {
        return null != registers && registers.length > 0 ? registerToEngine(Arrays.asList(registers)) : this;
    }

    private ProtocolEngine registerToEngine(List<ProtocolServiceRegister> registers) {
        if (null != registers && registers.size() > 0) {
            for (ProtocolServiceRegister register : registers) {
                // Each register adds its protocols to the manager's adapter before its components
                // to the engine.
                register.registerProtocol(mContext, mProtocolManager.getProtocolAdapter());
                register.registerComponentToEngine(mContext, this);
            }
        }
        return this;
    }

    /**
     * Needs a public constructor that takes a Context; any reflection failure, including an
     * exception thrown by the constructor itself, is printed and yields null, which every caller
     * skips.
     */
    private ProtocolServiceRegister createProtocolServiceRegister(Class<ProtocolServiceRegister> registerClz) {
        ProtocolServiceRegister register = null;

        try {
            Constructor<? extends ProtocolServiceRegister> constructor = registerClz.getConstructor(Context.class);
            register = constructor.newInstance(mContext);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return register;
    }
}
