package com.talletia.cn.utils;

class AsyncHandlerTask {
    private Runnable runnable;  //task
    private String taskTag;  //the identify of task
    private int type;  // the type of task

    /**
     * Any type other than SINGLE_TIME is posted on every call, whatever its tag.
     */
    AsyncHandlerTask(int type, String taskTag, Runnable runnable) {
        init(type, taskTag, runnable);
    }

    /**
     * This form always makes a single-time task, so AsyncHandler.post drops it if its tag was
     * already posted.
     */
    AsyncHandlerTask(Runnable r, String taskTag) {
        //default is single Time task
        init(SINGLE_TIME, taskTag, r);
    }

    private void init(int type, String taskTag, Runnable r) {
        this.runnable = r;
        this.taskTag = taskTag;
        this.type = type;
    }

    boolean isSingleTimeTask() {
        return type == SINGLE_TIME;
    }

    Runnable getRunnable() {
        return runnable;
    }

    String getTaskTag() {
        return taskTag;
    }

    //for single time task, if the same taskTag has already been posted,
    //when post ,drop it.
    private static final int SINGLE_TIME = 1;

    public int getTaskType() {
        return type;
    }
}
