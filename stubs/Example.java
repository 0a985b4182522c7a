// The host's part: creates a project and a WBS and prints the WBS lookup.
import java.util.Map;

import kd.bd.assistant.api.ProjectServiceImpl;

public class Example {
    public static void main(String[] args) {
        ProjectServiceImpl service = new ProjectServiceImpl();
        Object project = service.createNewData(Map.of("number", "P1")).getPkValue();
        service.createNewData("bd_wbs", Map.of("number", "W1", "project", project, "enable", true));
        System.out.println(service.queryBdWbs("P1", "W1", false, false, false));
    }
}
