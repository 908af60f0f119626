package vchat.common.mvp

/** 标志同一实现类下的任务只在同一个单线程调度器上执行 */
interface ISingleTask {
}
