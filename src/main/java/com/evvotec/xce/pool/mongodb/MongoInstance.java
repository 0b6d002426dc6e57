/*
 * Holds one MongoDB client per read server listed in a DbInstance and hands out DB handles from a
 * randomly chosen one. The constructor builds every client at once and fails as a whole if any
 * server is misconfigured or cannot be resolved. detect probes each server with a plain TCP
 * connect and reports failures to DataSourceDetector. cutReadServer drops one server by its
 * type:host:port key and rebuilds clients for the others. A read-write lock stops getDB and
 * toString from seeing the client array and server list while a build or cut replaces them.
 */
package com.evvotec.xce.pool.mongodb;

import com.mongodb.DB;
import com.mongodb.Mongo;
import com.mongodb.MongoOptions;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;
import com.evvotec.xce.DbInstance;
import com.evvotec.xce.DbServer;
import com.evvotec.xce.XceMongoDBAdapter;
import com.evvotec.xce.detector.DataSourceDetector;
import com.evvotec.xce.log.Oce;
import com.evvotec.xce.pool.DataSourceInstanceIF;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MongoInstance implements DataSourceInstanceIF {
    private Log logger = LogFactory.getLog(XceMongoDBAdapter.class);

    private DbInstance dbInstance;
    /**
     * Set by the first cut and not cleared in this class; once it is true, detect and further cuts
     * do nothing.
     */
    private boolean trouble;
    /**
     * Parallel to dbInstance.rservers: index i in both refers to the same server.
     */
    private Mongo[] mongos = null;
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    public MongoInstance(DbInstance dbInstance) {
        this.dbInstance = dbInstance;
        this.trouble = false;
        buildInstance();
    }

    public DB getDB() {
        ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();
        DB db = null;
        try {
            rLock.lock();
            // Picks an index from 0 to length-1. For example, with 3 clients a Math.random() of
            // 0.7 gives 2.1, truncated to 2. The same index selects the server whose database name
            // is used.
            int random = (int) (Math.random() * mongos.length);
            Mongo server = mongos[random];
            DbServer dbServer = dbInstance.rservers[random];
            db = server.getDB(dbServer.database);
        } finally{
            rLock.unlock();
        }
        return db;

    }

    @Override
    public void close() {

        if (mongos == null) {
            return;
        }
        for (Mongo server : mongos) {
            if (server != null) {
                server.close();
            }
        }
        logger.info("close old mongos" + dbInstance.name);

    }

    /**
     * Builds only once and returns early if the array is already set. A failure on any server
     * closes the clients already built and propagates out of the constructor.
     */
    private synchronized void buildInstance() {
        ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();
        try {
            wLock.lock();
            // A second call finds the array already set and returns without building.
            if (mongos != null) {
                return;
            }

            mongos = new Mongo[dbInstance.rservers.length];
            for (int count = 0; count < dbInstance.rservers.length; count++) {
                mongos[count] = buildMongo(dbInstance.rservers[count]);
            }
        } catch (RuntimeException e) {
            // Closes the clients built before the failure; the failing slot and the later ones are
            // still null, and close skips them.
            close();
            throw e;
        }finally {
            wLock.unlock();
        }
        logger.info("build intance" + dbInstance.name);

    }

    private Mongo buildMongo(DbServer dbServer) {
        // Every server must have type mongodb. Configuration errors here and below are thrown as
        // NullPointerException with a message naming the cause.
        if (!dbServer.type.equals("mongodb")) {
            Oce.getLogger().error(
                    getClass().getName() + "server type must be mongodb, while this server type is: "
                    + dbServer.type);
            throw new NullPointerException("server type must be mongodb, while this server type is: "
                    + dbServer.type);
        }

        // For each client: up to 24 pooled connections per host, at most 30 s of waiting for one,
        // a 100 ms connect timeout, automatic connect retry, and reads that prefer secondaries.
        MongoOptions options = new MongoOptions();
        options.setConnectionsPerHost(24);
        options.setMaxWaitTime(30000);
        options.setConnectTimeout(100);
        options.setAutoConnectRetry(true);
        options.setReadPreference(ReadPreference.secondaryPreferred());

        Mongo cli = null;
        try {
            cli = new Mongo(new ServerAddress(dbServer.host, dbServer.port), options);
        } catch (UnknownHostException e) {
            Oce.getLogger().error(getClass().getName() + "UnknownHost " + dbServer.host + " "
                    + dbServer.port + e);
            throw new NullPointerException("UnknownHost " + dbServer.host + " " + dbServer.port
                    + e);
        }
        logger.info("build mongo " + dbServer.host + " " + dbServer.port);
        // A database name is required, because getDB and authentication both use it. The client is
        // closed before throwing.
        if (dbServer.database == null || dbServer.database.length() == 0) {
            Oce.getLogger().error(getClass().getName() + "empty database: " + dbInstance.name);
            cli.close();
            throw new NullPointerException("empty database: " + dbInstance.name);
        }
        DB db = cli.getDB(dbServer.database);
        // Authenticates only when both user and password are non-empty; if either is blank, the
        // client is returned unauthenticated.
        if (dbServer.user != null && dbServer.user.length() != 0 && dbServer.password != null
                && dbServer.password.length() != 0
                && !db.authenticate(dbServer.user, dbServer.password.toCharArray())) {
            cli.close();
            throw new NullPointerException("invalid user and passwd " + dbServer.host
                    + dbServer.port + ": user " + dbServer.user);
        }
        return cli;
    }

    @Override
    public void detect() {
        // Read without the lock, so a cut may set it while a probe is running.
        if(trouble) {
            return;
        }
        logger.debug(" detect " + dbInstance.name);
        ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();
        DbInstance toBedetected = null;
        try {
            rLock.lock();
            // Probes a copy taken under the read lock. The slow socket connects then run without
            // holding the lock, and a cut replacing the server array does not change the list
            // mid-loop.
            toBedetected = dbInstance.clone();
        }finally {
            rLock.unlock();
        }
        if(toBedetected != null) {
            for(int count = 0; count < toBedetected.rservers.length; count ++) {
                if(!isConnected(toBedetected.rservers[count])) {
                    // Each unreachable server is reported by its type:host:port key, the same form
                    // cutMongo matches against.
                    DataSourceDetector.getInstance().redetect(toBedetected.name, this, generateKey(toBedetected.rservers[count]));
                }
            }

        }


    }

    /**
     * One-shot: after the first cut, trouble stays true, so later cuts and detect() return at
     * once. Fresh clients are built for every other server and the old ones closed. If none
     * remain, the current array is kept.
     */
    public void cutMongo(String description) {
        if(trouble) {
            return;
        }
        ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();
        try {
            wLock.lock();
            trouble = true;
            logger.warn("cutServer " + description);
            List<Mongo> newMongos = new ArrayList<Mongo>();
            List<DbServer> newServers = new ArrayList<DbServer>();
            // Example: with servers A, B and C and a description matching B, fresh clients are
            // built for A and C, and the old clients for all three are then closed.
            for(int count = 0; count < dbInstance.rservers.length; count++) {
                if(generateKey(dbInstance.rservers[count]).equals(description)) {
                    continue;
                }
                newMongos.add(buildMongo(dbInstance.rservers[count]));
                newServers.add(dbInstance.rservers[count]);
            }
            // If the cut server was the only one, nothing is replaced: the old clients stay open
            // and in use.
            if(newMongos.size() > 0) {
                close();
                mongos = newMongos.toArray(new Mongo[newMongos.size()]);
                // getDB pairs mongos[i] with rservers[i], so both keep the same servers.
                dbInstance.rservers = newServers.toArray(new DbServer[newServers.size()]);
            }
        }finally{
            wLock.unlock();
        }
        logger.info(" cut mongo " + description);
    }

    /**
     * Opens and closes a raw TCP socket with a 300 ms connect timeout. Any failure, including a
     * host that cannot be resolved, is logged and gives false.
     */
    private boolean isConnected(DbServer dbServer) {
        logger.debug("test connection" + generateKey(dbServer));
        Socket s = null;
        try {
            s = new Socket();
            s.connect(new InetSocketAddress(dbServer.host, dbServer.port), 300);
            return true;
        } catch (UnknownHostException e) {
            Oce.getLogger().error(getClass().getName() + ".isConnected " + generateKey(dbServer), e);
        } catch (IOException e) {
            Oce.getLogger().error(getClass().getName() + ".isConnected " + generateKey(dbServer), e);
        } catch (Exception e) {
            Oce.getLogger().error(getClass().getName() + ".isConnected " + generateKey(dbServer), e);
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (Exception e) {
                }
            }
        }
        Oce.getLogger().error(getClass().getName() + ".isConnected " + generateKey(dbServer) + " isn't connected");
        logger.info(generateKey(dbServer) + " isn't connected");
        return false;
    }

    /**
     * Builds a type:host:port string, for example mongodb:db1:27017, used to name a server to cut.
     */
    private String generateKey(DbServer dbServer) {
        return dbServer.type + ":" + dbServer.host + ":" + dbServer.port;

    }

    /**
     * The timestamp that updated compares against a pushed description to decide whether to
     * rebuild.
     */
    @Override
    public int getTimeStamp() {
        return dbInstance.timestamp;
    }

    @Override
    public void cutReadServer(String description) {
        cutMongo(description);

    }

    /**
     * Both JDBC DataSource accessors of the interface return null here; MongoDB handles come from
     * getDB.
     */
    @Override
    public DataSource getWriter(String pattern) {
        return null;
    }

    @Override
    public DataSource getReader(String pattern) {
        return null;
    }

    @Override
    public String toString() {
        // Lists each non-null client under the read lock, so a build or cut cannot swap the array
        // mid-loop.
        StringBuffer buf = new StringBuffer();
        buf.append("MongoInstance: ").append(dbInstance.name).append(" ");
        ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();
        try {
            rLock.lock();
            if(mongos != null) {
                for (int count = 0; count < mongos.length; count++) {
                    if (mongos[count] == null) {
                        continue;
                    }
                    buf.append("[");
                    buf.append(mongos[count].toString());
                    buf.append("] ");
                }
            }
        }finally{
            rLock.unlock();
        }
        return buf.toString();
    }

}
