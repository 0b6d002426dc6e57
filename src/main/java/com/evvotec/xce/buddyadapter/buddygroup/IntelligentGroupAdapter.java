/*
 * Client-side adapter for a remote intelligent-group manager reached over Ice, with the per-host
 * proxy resolved by the inherited ReplicatedClusterAdapter. A single instance is created when the
 * class loads and is shared through getInstance. Each public call builds a fresh typed proxy for
 * the host id with a call timeout, invokes one remote operation, and on any Throwable logs or
 * prints it and returns a default result instead of throwing. Static helpers turn space-separated
 * text tokens into int, String and bracketed array arguments and format nested lists and maps, so
 * declared methods can be found by name and invoked reflectively.
 */
package com.evvotec.xce.buddyadapter.buddygroup;

import Ice.ConnectTimeoutException;
import Ice.ObjectPrx;
import Ice.TimeoutException;

import com.renren.intelligentgroup.IntelligentGroupManagerPrx;
import com.renren.intelligentgroup.IntelligentGroupManagerPrxHelper;
import com.evvotec.xce.log.Oce;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import xce.clusterstate.ReplicatedClusterAdapter;

public class IntelligentGroupAdapter extends ReplicatedClusterAdapter {

    private static final String ctr_endpoints = "ControllerIntelligentGroup";
    private static int _interval = 120;

    /**
     * Created eagerly during class initialization, so getInstance never returns null and needs no
     * locking; the constructor is protected, so a subclass could still create its own instances.
     */
    private static IntelligentGroupAdapter instance = new IntelligentGroupAdapter();

    public static IntelligentGroupAdapter getInstance() {
        return instance;
    }

    protected IntelligentGroupAdapter() {
        super(ctr_endpoints, _interval);

    }
    
    /**
     * The same timeout is passed to getValidProxy and set as the proxy's Ice call timeout in
     * milliseconds. A null return means no valid proxy exists for this id, and every caller then
     * skips the remote call and keeps its default result.
     */
    private IntelligentGroupManagerPrx getManagerProxyWithTimeout(int id, int timeout) {
        Ice.ObjectPrx baseProxy = getValidProxy(id, timeout);

        if (baseProxy != null) {
            IntelligentGroupManagerPrx prx = IntelligentGroupManagerPrxHelper.uncheckedCast(baseProxy.ice_timeout(timeout)
                    .ice_twoway());
            return prx;
        }
        return null;
    }

    /**
     * Same as the timeout variant but fixed at 300 ms; the proxy is two-way, so return values and
     * server-side exceptions reach the caller.
     */
    private IntelligentGroupManagerPrx getManagerProxy(int id) {
        Ice.ObjectPrx baseProxy = getValidProxy(id, 300);

        if (baseProxy != null) {
            IntelligentGroupManagerPrx prx = IntelligentGroupManagerPrxHelper.uncheckedCast(baseProxy.ice_timeout(300)
                    .ice_twoway());
            return prx;
        }
        return null;
    }

    /**
     * A oneway Ice proxy sends the request without waiting for a reply, so no return value or
     * server-side exception comes back through it.
     */
    private IntelligentGroupManagerPrx getManagerProxyOneway(int id) {
        Ice.ObjectPrx baseProxy = getValidProxy(id, 300);

        if (baseProxy != null) {
            IntelligentGroupManagerPrx prx = IntelligentGroupManagerPrxHelper.uncheckedCast(baseProxy.ice_timeout(300)
                    .ice_oneway());
            return prx;
        }
        return null;
    }

    /**
     * An empty map is returned both when no proxy is available and when the call fails, so an
     * empty result alone does not show which case happened.
     */
    public Map<String, List<Integer>> getIntelligentGroupsMap(int host) {
        Map<String, List<Integer>> result = new HashMap<String, List<Integer>>();
        IntelligentGroupManagerPrx prx = null;
        try {
            prx = getManagerProxy(host);
            if (prx != null) {
                result = prx.getIntelligentGroupsMap(host);
            }
        } catch (Ice.ConnectTimeoutException e) {
            // ConnectTimeoutException extends Ice.TimeoutException, so it must be caught first; in
            // the reverse order its catch block could never be reached and would not compile.
            Oce.getLogger().error(this.getClass().getName() + ".getIntelligentGroupsMap " + host + " Ice.ConnectTimeoutException " + prx);
        } catch (Ice.TimeoutException e) {
            Oce.getLogger().error(this.getClass().getName() + ".getIntelligentGroupsMap " + host + " Ice.TimeoutException " + prx);
        } catch (Throwable e) {
            Oce.getLogger().error(this.getClass().getName() + ".getIntelligentGroupsMap " + host + prx + " ", e);
        }
        return result;
    }

    /**
     * Every group name is pre-set to false so that if no proxy is found or the call throws, the
     * caller still gets one failed entry per group. For example, {"a":[1,2],"b":[3]} with no proxy
     * gives {"a":false,"b":false}. On success the map is replaced wholesale by the server's reply.
     */
    public Map<String, Boolean> addBuddiesToGroupBatch(int host, final Map<String, List<Integer>> buddiesAndGroups, int timeout) {
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        for (Map.Entry<String, List<Integer>> entry : buddiesAndGroups.entrySet()) {
            String groupName = entry.getKey();
            result.put(groupName, false);
        }
        IntelligentGroupManagerPrx prx = null;
        try {
            prx = getManagerProxyWithTimeout(host, timeout);
            if (prx != null) {
                result = prx.addBuddiesToGroupBatch(host, buddiesAndGroups);
            }
        } catch (Ice.ConnectTimeoutException e) {
            // Failures here go to standard error rather than the logger, and the pre-filled false
            // map is returned.
            e.printStackTrace();
        } catch (Ice.TimeoutException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Failures are only logged; the caller gets no signal that the group was not removed.
     */
    public void removeGroup(int host, String groupName) {
        IntelligentGroupManagerPrx prx = null;
        try {
            prx = getManagerProxy(host);
            if (prx != null) {
                prx.removeGroup(host, groupName);
            }
        } catch (Ice.ConnectTimeoutException e) {
            Oce.getLogger().error(this.getClass().getName() + ".removeGroup " + host + " Ice.ConnectTimeoutException " + prx);
        } catch (Ice.TimeoutException e) {
            Oce.getLogger().error(this.getClass().getName() + ".removeGroup " + host + " Ice.TimeoutException " + prx);
        } catch (Throwable e) {
            Oce.getLogger().error(this.getClass().getName() + ".removeGroup " + host + prx + " ", e);
        }
    }

    /**
     * Copies the list in order into an array, the form the remote removeMultiGroups operation
     * takes; ["g1","g2"] becomes {"g1","g2"}, and an empty list gives an empty array.
     */
    private String[] getStrArrayFromList(final List<String> strList) {
        String[] result = new String[strList.size()];
        for (int i = 0; i < strList.size(); ++i) {
            result[i] = strList.get(i);
        }
        return result;
    }

    /**
     * The list is converted only after a proxy is found, so with no proxy a null list is never
     * touched; with a proxy, the resulting NullPointerException is caught by the Throwable branch
     * and logged.
     */
    public void removeMultiGroup(int host, final List<String> groupNames) {
        IntelligentGroupManagerPrx prx = null;
        try {
            prx = getManagerProxy(host);
            if (prx != null) {
                prx.removeMultiGroups(host, getStrArrayFromList(groupNames));
            }
        } catch (Ice.ConnectTimeoutException e) {
            Oce.getLogger().error(this.getClass().getName() + ".removeMultiGroup " + host + " Ice.ConnectTimeoutException " + prx);
        } catch (Ice.TimeoutException e) {
            Oce.getLogger().error(this.getClass().getName() + ".removeMultiGroup " + host + " Ice.TimeoutException " + prx);
        } catch (Throwable e) {
            Oce.getLogger().error(this.getClass().getName() + ".removeMultiGroup " + host + prx + " ", e);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text, and an index past the end
     * throws ArrayIndexOutOfBoundsException; neither is caught here.
     */
    private static int parseIntParam(String[] args, int index) {
        int value = Integer.parseInt(args[index]);
        return value;
    }

    private static String parseStrParam(String[] args, int index) {
        return args[index];
    }

    /**
     * If the token at index is "[", it scans forward to the first "]" and copies the tokens in
     * between. For tokens "x [ 132 24 42 ]" and index 1, i stops at 4, size is 3, and the result
     * is {"132","24","42"}. Any other token at index gives an empty array, and a missing "]" runs
     * past the end of the array.
     */
    private static String[] parseStrArrayParam(String[] params, int index) {//[ 132 24 42 ]
        String[] values = new String[0];
        if (params[index].equalsIgnoreCase("[")) {
            int i = 1;
            while (true) {
                if (!params[index + i].equals("]")) {
                    ++i;
                } else {
                    break;
                }
            }
            int size = i - 1;
            values = new String[size];
            for (int j = 0; j < size; ++j) {
                values[j] = params[index + 1 + j];
            }
        }
        return values;
    }

    /**
     * Same bracket scan as the String version, but each token between the brackets goes through
     * Integer.parseInt, so a non-numeric element throws NumberFormatException.
     */
    private static int[] parseIntArrayParam(String[] params, int index) {//[ 132 24 42 ]
        int[] values = new int[0];
        if (params[index].equalsIgnoreCase("[")) {
            int i = 1;
            while (true) {
                if (!params[index + i].equals("]")) {
                    ++i;
                } else {
                    break;
                }
            }
            int size = i - 1;
            values = new int[size];
            for (int j = 0; j < size; ++j) {
                values[j] = Integer.parseInt(params[index + 1 + j]);
            }
        }
        return values;
    }


    /**
     * getMethods returns only public methods, inherited ones included, and the declaring-class
     * check keeps only those declared by c itself, including static ones such as getInstance and
     * main. Overloads share a name, so each later one gets "I" appended until its key is unique:
     * foo, fooI, fooII. Which overload gets which key follows the order getMethods returns, which
     * reflection does not specify.
     */
    private static Map<String, Method> getPublicMethodsMap(Class<?> c) {
        Map<String, Method> methodsMap = new HashMap<String, Method>();
        Method[] methods = c.getMethods();
        for (Method m : methods) {
            Object[] paramTypes = m.getParameterTypes();

            String str = "";
            for (Object o : paramTypes) {
                str += o.toString() + ",";
            }
            System.out.println(str);

            if (m.getDeclaringClass().equals(c)) {
                if (m.getModifiers() == Modifier.PUBLIC) {
                }

                String name = m.getName();
                while (methodsMap.containsKey(name)) {
                    name += "I";
                }
                methodsMap.put(name, m);
                System.out.println(name);
            }
        }
        return methodsMap;
    }

    /**
     * Matches each parameter type against int, int[], String and String[], reading from args at
     * index plus j, where j counts tokens already used; each scalar uses one token. Any other
     * parameter type, such as Map or List, leaves a null in its slot. For (int, String) with args
     * ["removeGroup","5","g1"] and index 1 the result is [5, "g1"].
     */
    private static Object[] parseParams(String[] args, int index, Object[] paramTypes) {
        int paramLen = paramTypes.length;
        Object[] params = new Object[paramLen];
        int j = 0;//args中参数的位移

        for (int i = 0; i < paramLen; ++i) {
            Object paramValue = null;
            if (paramTypes[i].equals(int.class)) {
                paramValue = parseIntParam(args, index + j);
                ++j;
            } else if (paramTypes[i].equals(int[].class)) {
                paramValue = parseIntArrayParam(args, index + j);
                j += ((int[]) paramValue).length + 1;
            } else if (paramTypes[i].equals(String.class)) {
                paramValue = parseStrParam(args, index + j);
                ++j;
            } else if (paramTypes[i].equals(String[].class)) {
                paramValue = parseStrArrayParam(args, index + j);
                j += ((String[]) paramValue).length + 1;
            }
            params[i] = paramValue;
        }
        return params;
    }

    /**
     * Formats recursively: a list becomes "[", one element per line, then "]", and a map becomes
     * "{", one key:value per line, then "}". Anything else uses toString, so a null value throws
     * NullPointerException. {"g":[1,2]} becomes "{\ng:[\n1\n2\n]\n}".
     */
    private static String getStr(Object obj) {
        String result = "";
        if (obj instanceof List<?>) {
            List<Object> listObj = (List<Object>) obj;
            result += "[\n";
            for (Object o : listObj) {
                result += getStr(o) + "\n";
            }
            result += "]";
        } else if (obj instanceof Map<?, ?>) {
            Map<Object, Object> mapObj = (Map<Object, Object>) obj;
            result += "{\n";
            for (Map.Entry<Object, Object> entry : mapObj.entrySet()) {
                result += getStr(entry.getKey()) + ":" + getStr(entry.getValue()) + "\n";
            }
            result += "}";
        } else {
            result = obj.toString();
        }
        return result;
    }

    /**
     * nextInt's bound is exclusive, so this makes 0 to 19 groups named group0, group1 and so on.
     * Each group gets 0 to 499 members with ids 0 to n-1, so the groups' member ids overlap.
     */
    public static Map<String, List<Integer>> createGroupsData() {
        Map<String, List<Integer>> result = new HashMap<String, List<Integer>>();

        int groupNum = (new Random()).nextInt(20);
        System.out.println("groupNum: " + groupNum);
        for (int i = 0; i < groupNum; ++i) {
            List<Integer> friendList = new ArrayList<Integer>();
            int friendNum = (new Random()).nextInt(500);
            System.out.println("friendNum: " + friendNum);

            for (int j = 0; j < friendNum; ++j) {
                friendList.add(Integer.valueOf(j));
            }
            result.put("group" + i, friendList);
        }
        return result;
    }

    private static boolean addGroupData(int host, Map<String, List<Integer>> groupMapData) {
        boolean result = false;
        try {
            // Scales the call timeout at 200 ms per group: 5 groups give 1000 ms, and an empty map
            // gives 0.
            int timeout = groupMapData.size() * 200;
            System.out.println("timeout: " + timeout);
            Map<String, Boolean> res;
            res = IntelligentGroupAdapter.getInstance().addBuddiesToGroupBatch(host, groupMapData, timeout);

            // Starts at true and drops to false on the first false entry, so an empty result map
            // counts as success. Failures show up as false entries because addBuddiesToGroupBatch
            // pre-fills every group with false.
            result = true;
            for (Map.Entry<String, Boolean> entry : res.entrySet()) {
                if (entry.getValue() == false) {
                    result = false;
                    break;
                }
            }
            if (result) {
                System.out.println("add groupdata success");
            } else {
                System.out.println("add groupdata failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("add groupdata exception");
        }
        return result;
    }

    /**
     * Collects every group name from the map and removes them all in one remote call.
     */
    private static void removeGroupData(int host, Map<String, List<Integer>> groupMapData) {
        try {
            List<String> groupNames = new ArrayList<String>();
            for (Map.Entry<String, List<Integer>> entry : groupMapData.entrySet()) {
                String groupName = entry.getKey();
                groupNames.add(groupName);
            }
            IntelligentGroupAdapter.getInstance().removeMultiGroup(host, groupNames);
            System.out.println("remove groupdata finish");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] notUsed) {
        System.exit(0);
        Map<String, Method> methodsMap = new HashMap<String, Method>();
        methodsMap = getPublicMethodsMap(IntelligentGroupAdapter.class);

        BufferedReader stdIn = new BufferedReader(new InputStreamReader(System.in));

        while (true) {
            String oneLine = "";
            try {
                oneLine = stdIn.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String[] args = oneLine.split(" ");
            int argLen = args.length;
            if (argLen < 1) {
                continue;
            }
            String cmd = args[0];
            if (cmd.isEmpty()) {
                System.out.println("Please Input Commoand: ");
                continue;
            } else if (cmd.equalsIgnoreCase("exit")) {
                System.exit(0);
                break;
            }

            // Lookup keys are those built by getPublicMethodsMap, so a second overload is reached
            // by typing its suffixed key, for example fooI.
            Method method = methodsMap.get(cmd);
            if (method != null) {
                String methodName = method.getName();
                Object[] paramTypes = method.getParameterTypes();
                Class<?> returnType = null;

                int paramCount = paramTypes.length;
                if (argLen < paramCount + 1) {
                    String paramTypeStr = "";
                    for (int i = 0; i < paramTypes.length; ++i) {
                        paramTypeStr += " " + paramTypes[i];
                    }
                    continue;
                }

                Object[] params = parseParams(args, 1, paramTypes);

                try {
                    // Instance methods run on the shared singleton; for static methods reflection
                    // ignores the receiver.
                    Object result = method.invoke(IntelligentGroupAdapter.getInstance(), params);

                    if (result != null) {
                        returnType = method.getReturnType();
                        System.out.println(getStr(result));
                    }

                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("No such method!");
            }
        }

        System.exit(0);

        System.out.println("start");

        int userId = 349440824;
        int groupId1 = 99715;
        int groupId2 = 99716;

        String groupName1 = "ceshifenzu1";
        String groupName2 = "ceshifenzu2";

        //add Buddy
        int buddy = 2;
        int[] buddies = new int[5];
        for (int i = 0; i < buddies.length; ++i) {
            buddies[i] = i;
        }

        System.exit(0);
    }

}
