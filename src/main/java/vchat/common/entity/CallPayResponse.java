package vchat.common.entity;

import com.brinotia.deercommon.bean.base.BaseResponse;

/**
 * Data of /matche.paycenter/payCenterApi/costByTime: the outcome of charging a call for its time.
 */
public class CallPayResponse extends BaseResponse {
}
