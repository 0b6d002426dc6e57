/*
 * Supplies the integer list to load for one id or many.
 */
package com.evvotec.xce.common;

import java.util.List;
import java.util.Map;

public interface DataFactory {
  public List<Integer> createData(int id);
  public Map<Integer, List<Integer> > createData(List<Integer> ids);
}
