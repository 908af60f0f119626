// Stand-in for ARouter's ISyringe (com.alibaba:arouter-api): the generated X$$ARouter$$Autowired classes implement it.
package com.alibaba.android.arouter.facade.template;

public interface ISyringe {
    void inject(Object target);
}
