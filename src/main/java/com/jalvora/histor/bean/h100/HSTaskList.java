/*
 * Gson model of the multi-task list reply. @SerializedName maps the reply keys run_list and
 * done_list to runList and doneList, and each of these holds a list_cm array. Running and finished
 * tasks use two separate ListCmBean classes: the running one carries completeSize for progress,
 * while the done one carries doneTime and mode instead. The toString methods nest, so printing the
 * outer object prints every task.
 */
package com.jalvora.histor.bean.h100;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * get_multi_task_list 的回复：设备上正在进行和已完成的复制/移动任务
 */
public class HSTaskList {
    /**
     * Stays null if the reply lacks run_list, because Gson leaves unmatched fields at their Java
     * defaults.
     */
    @SerializedName("run_list")
    private RunListBean runList;
    @SerializedName("done_list")
    private DoneListBean doneList;

    public RunListBean getRunList() {
        return runList;
    }

    public DoneListBean getDoneList() {
        return doneList;
    }

    @Override
    public String toString() {
        return "HSTaskList{" +
                "runList=" + runList +
                ", doneList=" + doneList +
                '}';
    }

    /**
     * Finished tasks. Its ListCmBean is a distinct type from RunListBean.ListCmBean even though
     * both share the simple name, so code must pick the right nested class.
     */
    public static class DoneListBean {
        @SerializedName("list_cm")
        private List<ListCmBean> listCm;

        public List<ListCmBean> getListCm() {
            return listCm;
        }

        @Override
        public String toString() {
            return "DoneListBean{" +
                    "listCm=" + listCm +
                    '}';
        }

        public static class ListCmBean {
            private String atid;
            @SerializedName("task_id")
            private int taskId;
            @SerializedName("task_status")
            private int taskStatus;
            /**
             * A long holding the finish time; HSTaskStatus documents its times as seconds, and
             * nothing here converts them.
             */
            @SerializedName("done_time")
            private long doneTime;
            /**
             * A long, so sizes beyond Integer.MAX_VALUE bytes (over 2 GiB) still fit.
             */
            @SerializedName("total_size")
            private long totalSize;
            private String path;
            private int mode;

            public String getAtid() {
                return atid;
            }

            public int getTaskId() {
                return taskId;
            }

            public int getTaskStatus() {
                return taskStatus;
            }

            public long getDoneTime() {
                return doneTime;
            }

            public long getTotalSize() {
                return totalSize;
            }

            public String getPath() {
                return path;
            }

            public int getMode() {
                return mode;
            }

            @Override
            public String toString() {
                // String fields are wrapped in quotes and numbers are not; a null atid or path
                // prints as null.
                return "ListCmBean{" +
                        "atid='" + atid + '\'' +
                        ", taskId=" + taskId +
                        ", taskStatus=" + taskStatus +
                        ", doneTime=" + doneTime +
                        ", totalSize=" + totalSize +
                        ", path='" + path + '\'' +
                        ", mode=" + mode +
                        '}';
            }
        }
    }

    public static class RunListBean {
        @SerializedName("list_cm")
        private List<ListCmBean> listCm;

        public List<ListCmBean> getListCm() {
            return listCm;
        }

        @Override
        public String toString() {
            return "RunListBean{" +
                    "listCm=" + listCm +
                    '}';
        }

        public static class ListCmBean {
            private String atid;
            @SerializedName("task_id")
            private int taskId;
            @SerializedName("task_status")
            private int taskStatus;
            @SerializedName("total_size")
            private long totalSize;
            /**
             * A progress percentage can be derived as completeSize * 100 / totalSize; for example,
             * 512 of 2048 gives 25. A totalSize of 0 must be guarded against, and the
             * multiplication is done in long arithmetic.
             */
            @SerializedName("complete_size")
            private long completeSize;
            private String path;

            public String getAtid() {
                return atid;
            }

            public int getTaskId() {
                return taskId;
            }

            public int getTaskStatus() {
                return taskStatus;
            }

            public long getTotalSize() {
                return totalSize;
            }

            public long getCompleteSize() {
                return completeSize;
            }

            public String getPath() {
                return path;
            }

            @Override
            public String toString() {
                return "ListCmBean{" +
                        "atid='" + atid + '\'' +
                        ", taskId=" + taskId +
                        ", taskStatus=" + taskStatus +
                        ", totalSize=" + totalSize +
                        ", completeSize=" + completeSize +
                        ", path='" + path + '\'' +
                        '}';
            }
        }
    }
}
