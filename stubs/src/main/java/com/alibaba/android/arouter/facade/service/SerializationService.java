// Stand-in for ARouter's SerializationService (com.alibaba:arouter-api). The generated Autowired classes look it up
// by type; with no @Route provider implementing it the lookup gives null, as with the real library.
package com.alibaba.android.arouter.facade.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface SerializationService extends IProvider {
}
