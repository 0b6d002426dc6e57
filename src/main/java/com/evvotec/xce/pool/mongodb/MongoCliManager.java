/*
 * Keeps one MongoInstance per data source name. Each is built on first request from a DbInstance
 * description fetched over Ice from a remote DbDescriptor, and this object registers as an
 * observer so the descriptor can push changes through updated. The constructor starts an Ice
 * communicator and object adapter, creates the descriptor proxy and its own callback proxy, then
 * starts two daemon timers. One timer re-fetches and re-subscribes every cached name; the other
 * probes server reachability. The dataSources map is shared by request threads, Ice callbacks and
 * both timers; lock guards first-time creation and the object monitor guards updated.
 */
package com.evvotec.xce.pool.mongodb;

import Ice.Communicator;
import Ice.Current;
import Ice.InitializationData;
import Ice.ObjectAdapter;
import Ice.Properties;
import Ice.Util;

import com.mongodb.DB;
import com.evvotec.xce.DbDescriptorPrx;
import com.evvotec.xce.DbDescriptorPrxHelper;
import com.evvotec.xce.DbInstance;
import com.evvotec.xce.DbObserver;
import com.evvotec.xce.DbObserverPrx;
import com.evvotec.xce.DbObserverPrxHelper;
import com.evvotec.xce.XceMongoDBAdapter;
import com.evvotec.xce.log.Oce;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import xce.util.tools.IPAddress;

public class MongoCliManager extends DbObserver {

    private static final long serialVersionUID = 1L;

    /**
     * A concurrent map, so lookups in getDB, the timer loops and updated can run without the
     * creation lock.
     */
    private Map<String, MongoInstance> dataSources;

    // 本地Proxy
    private final String myPrxName = "XceDbObserver_" + UUID.randomUUID().toString();
    // 远程对象
    private final DbDescriptorPrx subject;
    private final DbObserverPrx selfPrx;

    private final Timer checkUpdate;
    private final Timer detect;

    /**
     * Serializes first-time creation of entries in getMongoInstance; updated synchronizes on this
     * object instead of on this lock.
     */
    private ReentrantLock lock = new ReentrantLock();

    private Log logger = LogFactory.getLog(XceMongoDBAdapter.class);

    public MongoCliManager() {

        dataSources = new ConcurrentHashMap<String, MongoInstance>();

        Communicator ic = createIceCommunicator();

        // The adapter named by myPrxName gets its endpoint from the property set in
        // createIceCommunicator, so the two names must match. Activating the adapter lets the
        // remote side call back into this observer.
        ObjectAdapter adapter = ic.createObjectAdapter(myPrxName);
        adapter.activate();
        subject = createProxy(adapter.getCommunicator());
        // Registers this object under a fresh identity; subscribe hands the resulting proxy to the
        // descriptor.
        selfPrx = DbObserverPrxHelper.uncheckedCast(adapter.addWithUUID(this));


        checkUpdate = new Timer(true);
        // Times are in milliseconds: the first poll runs after 10 s, then every 60 s, and
        // detection runs every 60 s from 60 s. Daemon timers do not keep the JVM alive.
        checkUpdate.schedule(new UpdateTask(), 10 * 1000, 60 * 1000);
        detect = new Timer(true);
        detect.schedule(new DetectTask(), 60 * 1000, 60 * 1000);

    }

    /**
     * Never returns null: a missing or failed data source becomes a NullPointerException naming
     * it.
     */
    public com.mongodb.DB getDB(String datasource) {

        MongoInstance mongoInstance = getMongoInstance(datasource);

        if (mongoInstance == null) {
            throw new NullPointerException("mongoInstance is null, datasource: " + datasource);
        }

        return mongoInstance.getDB();

    }

    private MongoInstance getMongoInstance(String datasource) {
        MongoInstance mongoInstance = null;
        // Fast path that skips the lock when the name is already cached.
        if ((mongoInstance = dataSources.get(datasource)) != null) {
            return mongoInstance;
        }
        boolean success = false;
        try {
            lock.lock();
            // Checked again under the lock, because another thread may have created the entry
            // while this one waited.
            if (dataSources.get(datasource) == null) {
                logger.info("Begin initializing datasource" + datasource);

                DbInstance dbInstance = subject.getDbInstance(datasource);

                // The entry is put before subscribe, so a callback arriving from subscribe finds
                // it. If subscribe throws, the finally block removes and closes it again.
                dataSources.put(datasource, createMongoInstance(dbInstance));

                subject.subscribe(datasource, selfPrx);
                logger.info("subcribe" + datasource);
                success = true;
                logger.info("End initializing datasource " + datasource);
            } else {
                success = true;
            }
        } catch (Throwable t) {
            // Failures are logged and swallowed here; the final get then returns null, and getDB
            // turns that into an exception.
            logger.error("End initializing datasource" + datasource + "failed");
            Oce.getLogger().error("instance name: " + datasource + " initializing failed", t);
        } finally {
            // On any failure, including one from subscribe after the put, the half-registered
            // entry is removed and its clients closed.
            if (!success) {
                mongoInstance = dataSources.remove(datasource);
                if (mongoInstance != null) {
                    mongoInstance.close();
                }
            }
            lock.unlock();
        }
        // Read from the map again so all three cases share one return: the cached entry, the newly
        // created one, or null after failure.
        return dataSources.get(datasource);
    }

    /**
     * Accepts only the type string singler. Any other type is logged and rejected with a
     * NullPointerException, which getMongoInstance catches and updated passes to its caller.
     */
    private MongoInstance createMongoInstance(DbInstance dbInstance) {
        if (dbInstance.type.equals("singler")) {
            logger.info("Initializing mongo instance: " + dbInstance.name);
            return new MongoInstance(dbInstance);
        }
        Oce
        .getLogger()
        .error(
                this.getClass().getName()
                + "mongodb Instance type must be singler . While this instance type is: "
                + dbInstance.type + " name:" + dbInstance.name);
        throw new NullPointerException(
                "mongodb Instance type must be singler. While this instance type is: "
                + dbInstance.type + " name:" + dbInstance.name);
    }

    /**
     * Names not in the cache are ignored, as are timestamps not newer than the cached one. The new
     * instance is built before the old one is replaced and closed, so if building throws, the old
     * one stays in place. Calls are serialized, so a pushed and a polled change of one name are
     * not both built, and the entry is replaced in one step.
     */
    @Override
    public synchronized void updated(DbInstance changedDbInstance, Current __current) {
        String name = changedDbInstance.name;
        logger.info("update instance" + changedDbInstance.name);
        if (!dataSources.containsKey(name)) {
            logger.info(name + " unused.");
            return;
        }
        MongoInstance oldDbIntance = dataSources.get(name);
        try{
            logger.info(oldDbIntance.toString());
        }catch(Exception e) {
            logger.warn("printState exception. This is not affect anything. DON'T PANNIC");
            Oce.getLogger().error(this.getClass().getName() + " instance: " + name, e);
        }
        // Example: a timestamp of 7 against a cached 7 is skipped, while 8 triggers a rebuild. The
        // poller calls this every minute, so this check keeps unchanged instances from being
        // rebuilt.
        if (changedDbInstance.timestamp <= oldDbIntance.getTimeStamp()) {
            logger.info(name + " unchanged.");
            return;
        }
        MongoInstance newDataSource = createMongoInstance(changedDbInstance);

        dataSources.put(name, newDataSource);

        // Closed only after the map points at the new instance, so new getDB calls reach only the
        // new clients.
        oldDbIntance.close();

    }

    /**
     * Always reports the master as connected, whatever host and port are asked about.
     */
    @Override
    public boolean isMasterConnected(String host, int port, Current current) {
        return true;
    }

    /**
     * For every cached name, fetches the current description, passes it through updated so the
     * timestamp check decides on a rebuild, and subscribes again. One exception ends the pass for
     * the remaining names until the next run.
     */
    class UpdateTask extends TimerTask {

        @Override
        public void run() {
            try {

                // The concurrent map's key set can be iterated while entries are added or removed
                // elsewhere.
                for (String name : dataSources.keySet()) {
                    DbInstance dbIntance;
                    dbIntance = subject.getDbInstance(name);
                    logger.debug("automatic update " + dbIntance.name);
                    updated(dbIntance, new Current());
                    subject.subscribe(name, selfPrx);
                }

            } catch (Exception e) {
                Oce.getLogger().error(
                        this.getClass().getName() + " update",
                        e);
            }

        }

    }

    /**
     * Runs each cached instance's detect on this timer thread, one after another.
     */
    class DetectTask extends TimerTask {

        @Override
        public void run() {

            for(MongoInstance mongoInstance: dataSources.values()) {
                logger.debug("detect " + mongoInstance);
                mongoInstance.detect();

            }
        }

    }

    /**
     * Sets 300 ms call and connect timeouts and client and server thread pools that grow from 1 to
     * 1000 threads. Also binds the callback adapter's endpoint to the local address. The locator
     * comes from the Ice.Default.Locator system property when set, otherwise from the built-in
     * default.
     */
    private Communicator createIceCommunicator() {

        Properties properties = Util.createProperties();
        properties.setProperty("Ice.Override.Timeout", "300");
        properties.setProperty("Ice.Override.ConnectTimeout", "300");
        properties.setProperty("IceGrid.InstanceName", "EvvoTec");
        properties.setProperty("Ice.ThreadPool.Client.Size", "1");
        properties.setProperty("Ice.ThreadPool.Client.SizeMax", "1000");
        properties.setProperty("Ice.ThreadPool.Client.StackSize", "65535");
        properties.setProperty("Ice.ThreadPool.Server.Size", "1");
        properties.setProperty("Ice.ThreadPool.Server.SizeMax", "1000");
        properties.setProperty("Ice.ThreadPool.Server.StackSize", "65535");

        properties.setProperty(myPrxName + ".Endpoints", "tcp -h " + IPAddress.getLocalAddress());

        logger.info("oce.jar using registry.example as registry");
        properties
        .setProperty(
                "Ice.Default.Locator",
                System.getProperty("Ice.Default.Locator", "EvvoTec/Locator:default -h registry.example -p 12000:default -h registry-replica1.example -p 12001:default -h registry-replica2.example -p 12002"));

        InitializationData initData = new InitializationData();

        initData.properties = properties;

        Communicator ic = Util.initialize(initData);

        return ic;
    }

    /**
     * Resolves DbDescriptor through the locator. uncheckedCast skips a remote type check,
     * connection caching is off, and each call times out after 1000 ms.
     */
    private DbDescriptorPrx createProxy(Communicator ic) {

        DbDescriptorPrx result = DbDescriptorPrxHelper.uncheckedCast(ic
                .stringToProxy("DCS@DbDescriptor").ice_connectionCached(false)
                .ice_timeout(1000));

        return result;
    }
}
