// Stand-in for com.lzy.okgo's request parameters: the query parameters of a GET, in order.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams extends LinkedHashMap<String, String> {
}
