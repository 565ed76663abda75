/*
 * Reroutes requests whose API name starts with the cashier prefix, either onto the Mtop instance
 * named "taobao" or onto a custom domain read from config. A static flag, set through
 * redirectToTaoBao, picks the route for every later call to process.
 */
package com.tmall.campus.launcher.mtop;

import com.tmall.campus.configcenter.ConfigUtils;
import com.tmall.campus.utils.AppInfo;

import mtopsdk.framework.domain.MtopContext;
import mtopsdk.mtop.intf.Mtop;

/**
 * CashierRequestRedirect 负责将收银台请求路由到taobao实例或自定义域名
 */
public class CashierRequestRedirect {

  public static final String MTOP_CAMPUS_DOMAIN = "mtop_campus_domain";
  public static final String MTOP_CAMPUS_DOMAIN_PRE = "mtop_campus_domain_pre";
  public static final String CASHIER_API = "mtop.cashierplatform";
  public static final String DEFAULT_CAMPUS_DOMAIN = "acs.m.taobao.com";
  public static final String DEFAULT_CAMPUS_DOMAIN_PRE = "acs.wapa.taobao.com";

  /**
   * Shared by all callers, so changing it affects every later cashier request.
   */
  public static boolean useTaobaoRequest =
      true; // true 使用taobao实例，false 使用自定义域名

  public static void process(MtopContext mtopContext) {
    String apiName = mtopContext.mtopRequest.getApiName();
    // Only APIs whose name starts with the cashier prefix are rerouted; all other requests, and
    // one without a name, keep their instance and domain.
    if (apiName == null || !apiName.startsWith(CASHIER_API)) {
      return;
    }
    if (useTaobaoRequest) {
      mtopContext.mtopInstance = Mtop.getInstance("taobao");
    } else {
      mtopContext.mtopBuilder.setCustomDomain(getCashierDomain());
    }
  }

  public static String getCashierDomain() {
    // Env 0 reads the mtop_campus_domain key, defaulting to acs.m.taobao.com; any other env reads
    // the _pre key, defaulting to acs.wapa.taobao.com.
    boolean pre = AppInfo.INSTANCE.getEnv() == 0;
    if (pre) {
      return ConfigUtils.readStringConfig(MTOP_CAMPUS_DOMAIN, DEFAULT_CAMPUS_DOMAIN);
    } else {
      return ConfigUtils.readStringConfig(MTOP_CAMPUS_DOMAIN_PRE, DEFAULT_CAMPUS_DOMAIN_PRE);
    }
  }

  public static void redirectToTaoBao(boolean redirect) {
    useTaobaoRequest = redirect;
  }
}
