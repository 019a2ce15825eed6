-- The tables that Form's SQL names; questions and defaults hold JSON
create table if not exists form (
   id bigserial primary key,
   organization_id bigint,
   name text,
   reporting_code text,
   merchant_account_id bigint,
   allow_recurring boolean not null default false,
   questions json,
   defaults json
);

create table if not exists page (
   id bigserial primary key,
   form_id bigint references form (id)
);
