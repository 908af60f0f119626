// Stand-in for ARouter's launcher (com.alibaba:arouter-api 1.5.2). The route map comes from the project's @Route and
// @Interceptor annotations (core.RouteScanner reads them from the class files); build(path).with*(..).navigation(..)
// starts the Activity with the extras (startActivityForResult when a request code is given), returns the Fragment
// with the extras as arguments, or returns the provider (created and initialised once). Interceptors run in priority
// order before every navigation that is not to a provider or fragment. inject() runs the X$$ARouter$$Autowired class.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.android.arouter.core.RouteScanner;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.utils.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final String SYRINGE_SUFFIX = "$$ARouter$$Autowired";

    private static volatile ARouter instance;
    private static volatile boolean hasInit;
    private static boolean logging;
    private static boolean debuggable;

    private Context context;
    private final Map<String, RouteMeta> routes = new HashMap<>();
    private final Map<Class<?>, IProvider> providers = new HashMap<>();
    private final List<IInterceptor> interceptors = new ArrayList<>();
    private final Map<Class<?>, ISyringe> syringes = new HashMap<>();

    private ARouter() {
    }

    /**
     * Loads the route map and initialises the interceptors. A later call (a new Application, as in each Robolectric
     * test) starts over with that application: providers and interceptors are created again.
     */
    public static synchronized void init(Application application) {
        ARouter router = new ARouter();
        router.context = application;
        router.load(application);
        instance = router;
        hasInit = true;
        // Interceptors are created and initialised on the calling thread before init returns, and
        // one that cannot be created is only logged; arouter-api initialises them on its own
        // thread pool and throws HandlerException for such an interceptor.
        router.initInterceptors();
    }

    public static ARouter getInstance() {
        if (!hasInit) {
            // arouter-api throws its own InitException here rather than IllegalStateException.
            throw new IllegalStateException("ARouter::Init::Invoke init(context) first!");
        }
        return instance;
    }

    public static synchronized void openLog() {
        logging = true;
    }

    public static synchronized void openDebug() {
        debuggable = true;
    }

    private void load(Application application) {
        ClassLoader loader = application.getClassLoader();
        List<RouteScanner.Found> interceptorClasses = new ArrayList<>();
        for (RouteScanner.Found found : RouteScanner.scan(loader, application.getClass())) {
            if (found.interceptor) {
                interceptorClasses.add(found);
                continue;
            }
            if (TextUtils.isEmpty(found.path) || !found.path.startsWith("/")) {
                Log.e(TAG, "Route path of " + found.className + " must start with '/': " + found.path);
                continue;
            }
            Class<?> destination;
            try {
                destination = Class.forName(found.className, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                Log.e(TAG, "Route class missing: " + found.className, e);
                continue;
            }
            String group = TextUtils.isEmpty(found.group) ? defaultGroup(found.path) : found.group;
            RouteMeta meta = RouteMeta.build(typeOf(destination), destination, found.path, group,
                    found.priority, found.extras);
            meta.setName(found.name);
            routes.put(found.path, meta);
        }
        // Interceptors of equal priority keep their scan order here, while arouter-api throws when
        // two interceptors share a priority.
        interceptorClasses.sort(Comparator.comparingInt(f -> f.priority));
        for (RouteScanner.Found found : interceptorClasses) {
            try {
                Class<?> type = Class.forName(found.className, false, loader);
                interceptors.add((IInterceptor) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
                Log.e(TAG, "Interceptor cannot be created: " + found.className, e);
            }
        }
        log("Loaded " + routes.size() + " routes, " + interceptors.size() + " interceptors");
    }

    private void initInterceptors() {
        for (IInterceptor interceptor : interceptors) {
            interceptor.init(context);
        }
    }

    private static RouteType typeOf(Class<?> destination) {
        if (Activity.class.isAssignableFrom(destination)) {
            return RouteType.ACTIVITY;
        } else if (androidx.fragment.app.Fragment.class.isAssignableFrom(destination)
                || android.app.Fragment.class.isAssignableFrom(destination)) {
            return RouteType.FRAGMENT;
        } else if (IProvider.class.isAssignableFrom(destination)) {
            return RouteType.PROVIDER;
        }
        return RouteType.UNKNOWN;
    }

    private static String defaultGroup(String path) {
        int end = path.indexOf('/', 1);
        return end < 0 ? "" : path.substring(1, end);
    }

    private static void log(String message) {
        if (logging) {
            Log.i(TAG, message);
        }
    }

    public Postcard build(String path) {
        if (TextUtils.isEmpty(path)) {
            // arouter-api throws HandlerException here and first passes the path through any
            // PathReplaceService; neither happens in this stub.
            throw new IllegalArgumentException("ARouter::Parameter is invalid!");
        }
        return new Postcard(path, defaultGroup(path));
    }

    /** Runs the generated X$$ARouter$$Autowired class of the target's class and of each superclass that has one. */
    public void inject(Object thiz) {
        for (Class<?> type = thiz.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            ISyringe syringe = syringe(type);
            if (syringe != null) {
                syringe.inject(thiz);
            }
        }
    }

    private synchronized ISyringe syringe(Class<?> type) {
        if (syringes.containsKey(type)) {
            return syringes.get(type);
        }
        ISyringe syringe = null;
        try {
            Class<?> generated = Class.forName(type.getName() + SYRINGE_SUFFIX, true, type.getClassLoader());
            syringe = (ISyringe) generated.getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            // no @Autowired fields in this class
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Autowired class cannot be created for " + type.getName(), e);
        }
        syringes.put(type, syringe);
        return syringe;
    }

    /** The provider whose @Route class implements the given type, or null when none does. */
    @SuppressWarnings("unchecked")
    public <T> T navigation(Class<? extends T> service) {
        for (RouteMeta meta : routes.values()) {
            if (meta.getType() == RouteType.PROVIDER && service.isAssignableFrom(meta.getDestination())) {
                return (T) provider(meta);
            }
        }
        log("No provider implements " + service.getName());
        return null;
    }

    private synchronized IProvider provider(RouteMeta meta) {
        Class<?> type = meta.getDestination();
        IProvider provider = providers.get(type);
        if (provider == null) {
            try {
                provider = (IProvider) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("ARouter::Init provider failed! " + type.getName(), e);
            }
            provider.init(context);
            providers.put(type, provider);
        }
        return provider;
    }

    /** Used by Postcard.navigation(..). requestCode below 0 starts the Activity without waiting for a result. */
    public Object navigation(Context mContext, Postcard postcard, int requestCode) {
        RouteMeta meta = routes.get(postcard.getPath());
        if (meta == null) {
            // No DegradeService is asked about a lost route here, unlike arouter-api, which calls
            // its onLost when one is registered.
            Log.w(TAG, "There's no route matched! Path = [" + postcard.getPath() + "], Group = [" + postcard.getGroup() + "]");
            if (debuggable) {
                Toast.makeText(mContext == null ? context : mContext,
                        "There's no route matched!\n Path = [" + postcard.getPath() + "]\n Group = [" + postcard.getGroup() + "]",
                        Toast.LENGTH_LONG).show();
            }
            return null;
        }
        postcard.setDestination(meta.getDestination());
        postcard.setType(meta.getType());
        postcard.setPriority(meta.getPriority());
        postcard.setExtra(meta.getExtra());
        postcard.setName(meta.getName());
        if (meta.getType() == RouteType.PROVIDER) {
            postcard.setProvider(provider(meta));
            postcard.greenChannel();
        } else if (meta.getType() == RouteType.FRAGMENT) {
            postcard.greenChannel();
        }
        if (postcard.isGreenChannel()) {
            return arrive(mContext, postcard, requestCode);
        }
        Object[] result = new Object[1];
        // The chain runs on the caller's thread, so result[0] is filled only if every interceptor
        // calls onContinue before its process returns; arouter-api runs the chain on a thread pool
        // with a timeout, whereas an interceptor that never answers here leaves the navigation
        // undone and null returned.
        intercept(0, postcard, new Runnable() {
            @Override
            public void run() {
                result[0] = arrive(mContext, postcard, requestCode);
            }
        });
        return result[0];
    }

    private void intercept(int index, Postcard postcard, Runnable arrival) {
        if (index >= interceptors.size()) {
            arrival.run();
            return;
        }
        IInterceptor interceptor = interceptors.get(index);
        interceptor.process(postcard, new InterceptorCallback() {
            private boolean answered;

            @Override
            public void onContinue(Postcard card) {
                if (!answered) {
                    answered = true;
                    intercept(index + 1, card, arrival);
                }
            }

            @Override
            public void onInterrupt(Throwable exception) {
                if (!answered) {
                    answered = true;
                    log("Navigation to " + postcard.getPath() + " interrupted: " + exception);
                }
            }
        });
    }

    private Object arrive(Context mContext, Postcard postcard, int requestCode) {
        Context current = mContext == null ? context : mContext;
        switch (postcard.getType()) {
            case ACTIVITY:
                Intent intent = new Intent(current, postcard.getDestination());
                intent.putExtras(postcard.getExtras());
                if (!(current instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A request code of 0 or more with a non-Activity context still starts the
                        // Activity here; arouter-api then logs a warning and starts nothing.
                        if (requestCode >= 0 && current instanceof Activity) {
                            ((Activity) current).startActivityForResult(intent, requestCode);
                        } else {
                            current.startActivity(intent);
                        }
                    }
                });
                return null;
            case PROVIDER:
                return postcard.getProvider();
            case FRAGMENT:
                try {
                    Object fragment = postcard.getDestination().getConstructor().newInstance();
                    if (fragment instanceof androidx.fragment.app.Fragment) {
                        ((androidx.fragment.app.Fragment) fragment).setArguments(postcard.getExtras());
                    } else if (fragment instanceof android.app.Fragment) {
                        ((android.app.Fragment) fragment).setArguments(postcard.getExtras());
                    }
                    return fragment;
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "Fetch fragment instance error", e);
                    return null;
                }
            default:
                return null;
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
