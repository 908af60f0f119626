package vchat.common.log.upload;

/**
 * A log store that LogUpload can upload from.
 */
public interface IUpload {
}
