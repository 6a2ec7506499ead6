/*
 * Static lookup from delivery type codes "1" to "4" to their display labels, filled once when the
 * class loads.
 */
package com.telrelix.huiboss.order;

import java.util.HashMap;
import java.util.Map;

public class DeliverConstant {

       public  static Map<String,String> typeMap=new HashMap<>();

       static {
            typeMap.put("1","小慧快送");
            typeMap.put("2","到店自提");
            typeMap.put("3","快递物流");
           typeMap.put("4","商家送货上门 ");
       }

}
