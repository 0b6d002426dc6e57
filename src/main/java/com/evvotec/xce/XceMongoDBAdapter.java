/*
 * Keeps one process-wide holder of a MongoCliManager, through which callers get a MongoDB DB
 * handle by data source name. The main method runs thirty queries against a collection, one second
 * apart, prints the elapsed time and then sleeps in one-second steps.
 */
package com.evvotec.xce;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.evvotec.xce.pool.mongodb.MongoCliManager;

import org.apache.log4j.PropertyConfigurator;

public class XceMongoDBAdapter {

    /**
     * Creates the instance lazily on the first call. The second null check, made while holding the
     * class lock, stops two racing first callers from both building a manager, each with its own
     * Ice communicator and timers.
     */
    public static XceMongoDBAdapter getInstance() {
        if (instance == null) {
            synchronized (XceMongoDBAdapter.class) {
                if (instance == null) {
                    instance = new XceMongoDBAdapter();
                }
            }
        }
        return instance;
    }

    private static XceMongoDBAdapter instance = null;
    private final MongoCliManager manager;

    private XceMongoDBAdapter() {
        manager = new MongoCliManager();
    }

    /**
     * Delegates to the manager, which builds and subscribes the data source on first use and
     * throws NullPointerException if that fails.
     */
    public DB getDB(String datasource) {
        return manager.getDB(datasource);
    }



    public static void main(String[] args) {

        PropertyConfigurator
        .configure("/home/devuser/log4j.properties");
        long begin = System.currentTimeMillis();
        long count = 0;
        while(count < 30) {
        count++;
        DB db = null;
        DBCursor it= null;
        try {


            XceMongoDBAdapter instance = XceMongoDBAdapter.getInstance();
            db = instance.getDB("dev.user1");
            System.out.println(db.getMongo().debugString());
            DBCollection coll = db.getCollection("Hello");
            // Each pass queries a different field and value; for example, pass 3 matches testname3
            // equal to testtest3.
            BasicDBObject query = new BasicDBObject("testname" + count, "testtest" + count);
            it = coll.find(query);
            try
            {
                while(it.hasNext()) {
                    System.out.println(it.next());

                }

            }
            finally
            {
                // Closes the cursor even when iterating throws. The outer catch then only prints
                // the error, so the loop continues.
                it.close();
            }



        }
        catch (Exception e) {

            System.out.println(e);
            e.printStackTrace();
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {

            e1.printStackTrace();
        }

        }
        long end = System.currentTimeMillis();
        System.out.println("********"+ (end-begin));
        while(count < 10000) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {

                e1.printStackTrace();
            }

        }
        System.exit(0);
    }

}
