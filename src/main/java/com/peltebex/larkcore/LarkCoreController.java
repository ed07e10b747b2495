/*
 * Entry point whose init stores, for LarkProductManager, the folder that holds each pid's resource
 * folder.
 */
package com.peltebex.larkcore;

import com.peltebex.larkcore.product.LarkProductManager;

public class LarkCoreController {

    /**
     * @param pidResourceRootDir 存放各 pid 资源目录的文件夹路径
     */
    public static void init(String pidResourceRootDir) {

        LarkProductManager.pidResourceRootDir = pidResourceRootDir;
    }
}
